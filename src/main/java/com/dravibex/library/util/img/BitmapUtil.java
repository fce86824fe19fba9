/*
 * Re-encodes an image file as JPEG at quality 100.
 */
package com.dravibex.library.util.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 把from的图片存为JPEG写到to（to可与from相同）；from不是可解码的图片时不写
     */
    public static void savePNG2JPEG(String from, String to) {
        // The image is decoded fully into memory before the output opens, which lets to equal
        // from: FileOutputStream truncates the file only after it has been read.
        Bitmap bitmap = BitmapFactory.decodeFile(from);
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(to)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Freed after the write whether or not it failed.
        bitmap.recycle();
    }
}
