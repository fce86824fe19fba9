/*
 * Avatar upload callback: code 0 or -1, with the address or "0".
 */
package com.dravibex.pipihappy.core.http.upload;

public interface UploaderListener {
    public static final int RESULT_UPLOAD_SUCCESS = 0;
    public static final int RESULT_UPLOAD_FAILED = -1;
    //上传结果回调
    public void uploadResult(int result,String url);
}
