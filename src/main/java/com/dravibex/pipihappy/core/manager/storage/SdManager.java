/*
 * Gives one directory for temporary files under the app's cache, creating it on demand.
 */
package com.dravibex.pipihappy.core.manager.storage;

import com.dravibex.pipihappy.core.AppApplication;

import java.io.File;

/**
 * 存储目录管理
 */
public class SdManager {

    private static final SdManager INSTANCE = new SdManager();

    public static SdManager getInstance() {
        return INSTANCE;
    }

    /**
     * 临时文件目录（拍照、头像等），以"/"结尾。优先用外部存储的应用缓存目录，没有时用内部缓存目录（都在file_paths里）。
     */
    public String getTempPath() {
        // getExternalCacheDir can return null when shared storage is not available, hence the
        // fallback.
        File dir = AppApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            dir = AppApplication.getInstance().getCacheDir();
        }
        File tempDir = new File(dir, "temp");
        // The result of mkdirs is not checked; it is false when the directory already exists.
        tempDir.mkdirs();
        // The trailing slash lets callers append a file name directly, e.g. getTempPath() +
        // "photo.jpg".
        return tempDir.getAbsolutePath() + "/";
    }
}
