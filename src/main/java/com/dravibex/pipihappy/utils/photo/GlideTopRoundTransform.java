/*
 * Overrides drawShape to paint the rounded rectangle and then a plain rectangle over everything
 * from radius below the top to the bottom, so only the top two corners stay round. The getClass()
 * in the inherited getId keeps its cache key apart from GlideRoundTransform's.
 */
package com.dravibex.pipihappy.utils.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 只有上面两个角是圆角的图片
 */
public class GlideTopRoundTransform extends GlideRoundTransform {

    public GlideTopRoundTransform(Context context, int dp) {
        super(context, dp);
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint, RectF rect) {
        super.drawShape(canvas, paint, rect);
        // Squares off the bottom corners again.
        canvas.drawRect(rect.left, rect.top + radius, rect.right, rect.bottom, paint);
    }
}
