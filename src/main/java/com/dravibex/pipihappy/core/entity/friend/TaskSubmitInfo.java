/*
 * Holds the reply to a task submission: an int isFinish flag and a nested TaskMsgInfo read from
 * msg_data.
 */
package com.dravibex.pipihappy.core.entity.friend;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

public class TaskSubmitInfo implements Serializable {

    @JsonField("is_finish")
    private int isFinish;

    /**
     * TaskMsgInfo has no import, so it resolves from this package; toString inlines its toString,
     * or prints null when msgInfo is unset.
     */
    @JsonField("msg_data")
    private TaskMsgInfo msgInfo;

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public TaskMsgInfo getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(TaskMsgInfo msgInfo) {
        this.msgInfo = msgInfo;
    }

    @Override
    public String toString() {
        return "TaskSubmitInfo{" +
                "isFinish=" + isFinish +
                ", msgInfo=" + msgInfo +
                '}';
    }
}
