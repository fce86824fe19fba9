/*
 * Holds a letters value that is read through getLetters; nothing in this class sets it.
 */
package com.dravibex.pipihappy.utils.pinyin;

/**
 * 按字母排序的一项，letters为首字母（"@"排最前，"#"排最后）
 */
public class SortModel {

    private String letters;

    public String getLetters() {
        return letters;
    }
}
