/*
 * Tests a string for null or zero length; a string of spaces counts as non-empty.
 */
package com.dravibex.library.util.common;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null或长度为0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
