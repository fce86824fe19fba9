/*
 * Maps a 1-based constellation index to its label in the emotion_constellation string array.
 */
package com.dravibex.pipihappy.utils;

import android.content.Context;

import com.dravibex.pipihappy.R;

public class NormalUtils {

    public static String getConstellationDesc(Context context, int index) {
        String[] constellations = context.getResources().getStringArray(R.array.emotion_constellation);
        // Index 1 reads element 0, and anything outside 1..12 gives an empty string.
        if (index >= 1 && index <= 12) {
            return constellations[index - 1];
        } else {
            return "";
        }
    }
}
