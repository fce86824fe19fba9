/*
 * Wraps File.delete for a path; a false result covers both a missing file and a failed delete.
 */
package com.dravibex.library.util.common;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除文件，返回是否删除成功
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
