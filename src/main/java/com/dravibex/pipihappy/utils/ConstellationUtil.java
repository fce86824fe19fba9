/*
 * Returns the entry at index in the application's emotion_constellation string array. An index
 * outside the array throws ArrayIndexOutOfBoundsException.
 */
package com.dravibex.pipihappy.utils;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;

/**
 * 星座
 */
public class ConstellationUtil {

    /**
     * @param index 0为白羊座 ... 11为双鱼座（星座值减1）
     */
    public static String getAstroText(int index) {
        return AppApplication.getInstance().getResources().getStringArray(R.array.emotion_constellation)[index];
    }
}
