/*
 * Converts dip to pixels by display density, rounding half up: 11dip at density 1.5 is 16.5, which
 * becomes 17.
 */
package com.dravibex.library.util.screen;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtil {

    public static int dipTopx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
