/*
 * Holds the reply of a photo upload: the JSON keys "result" and "file_name" fill the two fields
 * through @JsonField, and callers read them only through the getters.
 */
package com.dravibex.pipihappy.core.http.upload;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

/**
 * Description:聊天图片上传回调结果
 */
public class PhotoUploadResult implements Serializable {

    /**
     * 0 means the upload succeeded.
     */
    @JsonField("result")
    private int result;
    /**
     * 图片的下载地址
     */
    @JsonField("file_name")
    private String fileName;

    public int getResult() {
        return result;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String toString() {
        // Prints both fields and quotes fileName, e.g. PhotoUploadResult{result=0, fileName='x'}.
        return "PhotoUploadResult{" +
                "result=" + result +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
