/*
 * Wraps Glide request chains for views: plain, circle-cropped, rounded or top-rounded loads with
 * placeholder and error drawables, a GIF played once or shown still, a drawable set as a view
 * background, and a blocking circle-cropped bitmap fetch. Most loaders start from the application
 * instance, so those requests follow the application lifecycle, not the calling screen's.
 */
package com.dravibex.pipihappy.utils.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.dravibex.library.util.screen.ScreenUtil;
import com.dravibex.pipihappy.core.AppApplication;

import java.util.concurrent.ExecutionException;

public class PhotoGlideManager {

    /**
     * 加载图片
     *
     * @param context
     * @param url
     */
    public static void glideLoader(final Context context, String url, int errorImg, int emptyImg, ImageView iv) {
        // emptyImg shows while loading, and errorImg shows if the load fails.
        Glide.with(AppApplication.getInstance())
                .load(url)
                .placeholder(emptyImg)
                .error(errorImg)
                .into(iv);
    }

    /**
     * 带有圆角的图像
     *
     * @param context
     * @param url
     * @param errorImg
     * @param emptyImg
     * @param iv
     * @param tag      标记0：圆形图片  1：圆角图片
     */
    public static void glideLoader(final Context context, String url, int errorImg, int emptyImg, ImageView iv, int tag) {
        // Tag 0 crops to a circle and tag 1 rounds the corners with a fixed radius of 10. Any
        // other tag starts no request and leaves iv as it is.
        if (tag == 0) {
            Glide.with(AppApplication.getInstance())
                    .load(url)
                    .placeholder(emptyImg)
                    .error(errorImg)
                    .transform(new GlideCircleTransform(AppApplication.getInstance()))
                    .into(iv);
        } else if (1 == tag) {
            Glide.with(AppApplication.getInstance())
                    .load(url)
                    .placeholder(emptyImg)
                    .error(errorImg)
                    .transform(new GlideRoundTransform(AppApplication.getInstance(), 10))
                    .into(iv);
        }
    }

    /**
     * Follows the same tag rules as the URL overload but loads a drawable resource id.
     */
    public static void glideLoader(final Context context, int resId, int errorImg, int emptyImg, ImageView iv, int tag) {
        if (tag == 0) {
            Glide.with(AppApplication.getInstance())
                    .load(resId)
                    .placeholder(emptyImg)
                    .error(errorImg)
                    .transform(new GlideCircleTransform(AppApplication.getInstance()))
                    .into(iv);
        } else if (1 == tag) {
            Glide.with(AppApplication.getInstance())
                    .load(resId)
                    .placeholder(emptyImg)
                    .error(errorImg)
                    .transform(new GlideRoundTransform(AppApplication.getInstance(), 10))
                    .into(iv);
        }
    }


    /**
     * 带有圆角的图像
     *
     * @param context
     * @param errorImg
     * @param emptyImg
     * @param iv
     * @param tag      标记0：圆形图片  1：圆角图片  (可自定义圆角大小)
     */
    public static void glideLoader(final Context context, String url, int errorImg, int emptyImg, ImageView iv, int tag, int radius) {
        // Only the rounded branch uses radius; tag 0 ignores it and crops to a circle.
        if (tag == 0) {
            Glide
                    .with(AppApplication.getInstance())
                    .load(url)
                    .placeholder(emptyImg)
                    .error(errorImg)
                    .transform(new GlideCircleTransform(AppApplication.getInstance()))
                    .into(iv);
        } else if (1 == tag) {
            Glide
                    .with(AppApplication.getInstance())
                    .load(url)
                    .placeholder(emptyImg)
                    .error(errorImg)
                    .transform(new GlideRoundTransform(AppApplication.getInstance(), radius))
                    .into(iv);
        }
    }

    /**
     * Applies GlideTopRoundTransform with the caller's radius, with no tag choice.
     */
    public static void glideTopLoader(final Context context, String url, int errorImg, int emptyImg, ImageView iv, int radius) {
        Glide
                .with(AppApplication.getInstance())
                .load(url)
                .placeholder(emptyImg)
                .error(errorImg)
                .transform(new GlideTopRoundTransform(AppApplication.getInstance(), radius))
                .into(iv);
    }

    /**
     * Uses the passed context, not the application. isPlay true plays the animation through
     * GlideDrawableImageViewTarget with a loop count of 1. false decodes with asBitmap, so only a
     * still frame shows.
     */
    public static void glideGif(Context context, int resId, ImageView iv,boolean isPlay) {
        if (isPlay) {
            Glide.with(context).load(resId).into(new GlideDrawableImageViewTarget(iv,1));
        }else {
            Glide.with(context).load(resId).asBitmap().into(iv);
        }


    }

    public static void glideBg(Context context, String url, View view) {

        // A custom ViewTarget lets any View receive the image, and the drawable becomes its
        // background instead of image content.
        Glide.with(context).load(url).into(new ViewTarget<View, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // setBackground exists only from API 16, so on older devices the loaded drawable
                // is dropped and the background stays unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.view.setBackground(resource.getCurrent());
                }
            }
        });
    }

    public static Bitmap glideBitmap(Context context, String url, int errorImg, int emptyImg, ImageView iv) {
        Bitmap bitmap = null;
        try {
            // into(width, height).get() blocks until the load ends, so this must run off the main
            // thread. Width and height are both 45dp converted to pixels.
            bitmap = Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .placeholder(emptyImg)
                    .error(errorImg)
                    .transform(new GlideCircleTransform(context))
                    .into(ScreenUtil.dipTopx(context, 45.0f), ScreenUtil.dipTopx(context, 45.0f)).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Returns null if the wait is interrupted or the load fails.
        return bitmap;
    }

}
