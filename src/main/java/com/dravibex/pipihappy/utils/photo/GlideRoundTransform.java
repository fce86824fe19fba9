/*
 * Paints the source with rounded corners onto an ARGB_8888 bitmap of the source's own size,
 * ignoring outWidth and outHeight. transform fills a paint's shader with the source and hands it
 * to drawShape, which subclasses override to change the outline. The radius is fixed in pixels at
 * construction and is part of getId, so different radii are cached apart.
 */
package com.dravibex.pipihappy.utils.photo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角图片
 */
public class GlideRoundTransform extends BitmapTransformation {

    /**
     * 圆角半径（px）
     */
    protected final float radius;

    /**
     * @param dp 圆角半径（dp）
     */
    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Uses the system display density, not the one of the given context. Example: 8dp at a
        // density of 2.0 gives 16px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output is sized like the source; a null from the pool falls back to a new bitmap.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // The rect covers the whole bitmap, so the shader's pixels land unscaled on the canvas.
        drawShape(new Canvas(result), paint, new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()));
        return result;
    }

    /**
     * 四个角都是圆角
     */
    protected void drawShape(Canvas canvas, Paint paint, RectF rect) {
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public String getId() {
        // Example: radius 16px gives the class name followed by "16.0".
        return getClass().getName() + radius;
    }
}
