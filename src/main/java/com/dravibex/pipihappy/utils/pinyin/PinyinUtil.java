/*
 * Turns each char of the input into pinyin with pinyin4j and uses the first reading it returns.
 * The full-spelling variant appends that reading in lowercase, and the first-letter variant
 * appends only its uppercase first letter. A char with no reading is copied as it is.
 */
package com.dravibex.pipihappy.utils.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinyinUtil {

    /**
     * 全拼（小写、不带声调），例如"张三"为"zhangsan"；非汉字原样保留
     */
    public static String getPingYin(String input) {
        return toPinyin(input, false);
    }

    /**
     * 每个汉字拼音的首字母（大写），例如"张三"为"ZS"；非汉字原样保留
     */
    public static String getFirstSpell(String input) {
        return toPinyin(input, true);
    }

    private static String toPinyin(String input, boolean firstLetterOnly) {
        // A new format is built on each call, so calls share no state.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(firstLetterOnly ? HanyuPinyinCaseType.UPPERCASE : HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as "v", so 绿 comes out as "lv" rather than with an umlaut.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        // A null input throws NullPointerException here; an empty input returns "".
        for (char c : input.toCharArray()) {
            String[] pinyins = null;
            try {
                // Null for characters that are not Chinese.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The exception leaves pinyins null, so the char is appended unchanged.
                e.printStackTrace();
            }
            if (pinyins == null || pinyins.length == 0) {
                sb.append(c);
            } else {
                // For a char with several readings, only pinyins[0] is used.
                sb.append(firstLetterOnly ? pinyins[0].substring(0, 1) : pinyins[0]);
            }
        }
        return sb.toString();
    }
}
