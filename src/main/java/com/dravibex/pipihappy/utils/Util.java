/*
 * Encodes a Bitmap as PNG bytes and can recycle it afterwards.
 */
package com.dravibex.pipihappy.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具
 */
public class Util {

    /**
     * Bitmap转为PNG字节数组
     *
     * @param needRecycle 转换后是否回收bmp
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 for this format.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling happens after compress has copied the pixels into output. When needRecycle
            // is true, the caller must not use bmp again.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
