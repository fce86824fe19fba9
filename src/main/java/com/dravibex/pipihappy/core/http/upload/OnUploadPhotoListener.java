/*
 * Receives a chat picture upload's parsed result, or null on failure.
 */
package com.dravibex.pipihappy.core.http.upload;

/**
 * Description: 图片上传回调接口
 */
public interface OnUploadPhotoListener {

    void onUploadResult(PhotoUploadResult uploadResult);
}
