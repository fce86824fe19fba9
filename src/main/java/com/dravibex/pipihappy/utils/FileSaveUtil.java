/*
 * Turns a Uri from a picker into a local file path that can be read directly. A file Uri gives its
 * own path, while any other Uri is streamed through the ContentResolver into a new file under
 * SdManager's temp path.
 */
package com.dravibex.pipihappy.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.dravibex.pipihappy.core.manager.storage.SdManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileSaveUtil {

    /**
     * 相册等返回的Uri转为本地文件路径。file:// 直接取路径；content:// 复制到临时目录，
     * 扩展名取自它的MIME类型（未知时为jpg）。失败返回null。
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // getType may return null when the provider reports no MIME type; the next line then falls
        // back to "jpg".
        String type = resolver.getType(uri);
        // "image/png" gives "png"; the callers decide by extension whether to convert or refuse.
        String extension = type == null ? "jpg" : type.substring(type.lastIndexOf('/') + 1);
        // The name is the current millisecond count plus the extension, for example temp path +
        // "1500000000123.png".
        String path = SdManager.getInstance().getTempPath() + System.currentTimeMillis() + "." + extension;
        // Try-with-resources closes both streams whether the copy finishes or throws.
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int length;
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException from opening the Uri, creating the file or copying yields null
            // instead of a path.
            return null;
        }
        return path;
    }
}
