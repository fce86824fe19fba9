/*
 * Holds the title and content of the msg_data object, filled by JsonHelper through the @JsonField
 * keys.
 */
package com.dravibex.pipihappy.core.entity.friend;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

/**
 * 任务提交结果中的消息（msg_data）
 */
public class TaskMsgInfo implements Serializable {

    /**
     * Both fields stay null when the matching key is absent or JSON null.
     */
    @JsonField("title")
    private String title;
    @JsonField("content")
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "TaskMsgInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
