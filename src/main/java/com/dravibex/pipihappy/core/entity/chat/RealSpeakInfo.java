/*
 * Wraps a single text value, talkText, read from the talk_text key, with a getter and setter;
 * toString prints it quoted, or 'null' when it is unset.
 */
package com.dravibex.pipihappy.core.entity.chat;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

public class RealSpeakInfo implements Serializable {

    @JsonField("talk_text")
    private String talkText;

    public String getTalkText() {
        return talkText;
    }

    public void setTalkText(String talkText) {
        this.talkText = talkText;
    }

    @Override
    public String toString() {
        return "RealSpeakInfo{" +
                "talkText='" + talkText + '\'' +
                '}';
    }
}
