/*
 * Builds the FileProvider authority as the package name plus ".provider".
 */
package com.dravibex.pipihappy.utils;

import android.content.Context;

public class ProviderUtil {

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }

}
