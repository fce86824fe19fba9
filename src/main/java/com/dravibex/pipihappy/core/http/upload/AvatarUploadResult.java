/*
 * Holds the file server's JSON reply to an avatar upload, filled by JsonHelper through the
 * @JsonField names and read only through getters. The uploaders treat a result of 0 as success and
 * then use avatar as the image address.
 */
package com.dravibex.pipihappy.core.http.upload;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

/**
 * Description:头像上传回调结果
 */
public class AvatarUploadResult implements Serializable{


    @JsonField("op_type")
    private int opType;
    @JsonField("user_id")
    private int userId;
    @JsonField("task_id")
    private String taskId;
    @JsonField("avatar")
    private String avatar;
    /**
     * 0 is the only value the uploaders accept as success.
     */
    @JsonField("result")
    private int result;

    public int getOpType() {
        return opType;
    }

    public int getUserId() {
        return userId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "AvatarUploadResult{" +
                "opType=" + opType +
                ", userId=" + userId +
                ", taskId='" + taskId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", result=" + result +
                '}';
    }
}
