/*
 * Uploads a chat picture to the file API as the multipart part "file_input", with user_id and
 * op_type in the query string. It reports through OnUploadPhotoListener: the parsed
 * PhotoUploadResult on success, and null for a missing file, an HTTP failure, a non-zero result or
 * a bad JSON body. The listener may be null, and every callback path checks it before calling.
 */
package com.dravibex.pipihappy.core.http.upload;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.http.HttpRequester;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天图片上传类
 *
 */
public class ChatPicUploader {

    OnUploadPhotoListener mOnUploadPhotoListener;

    /**
     * A null listener is allowed; uploads then run without reporting.
     */
    public ChatPicUploader(OnUploadPhotoListener listener) {
        mOnUploadPhotoListener = listener;
    }

    /**
     * 上传图片
     *
     * @param path : 图片路径
     */
    public void uploadImage(String path,int id) {
        // Only the file goes in the body; the user and op fields go in the URL.
        final RequestParams params = new RequestParams();
        try {
            params.put("file_input",new File(path), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (mOnUploadPhotoListener != null) {
                mOnUploadPhotoListener.onUploadResult(null);
            }
            return;
        }
        RequestParams fileParams = new RequestParams();
        Logger.log(0, "当前用户id为：" + AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
        fileParams.put("user_id", AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());

        // Unlike the avatar uploads, no task_id is added.
        fileParams.put("op_type", OpTypeConfig.FILE_API_OPTYPE_UPLOAD_CHAT_PIC);

        String url = AppConfig.getFileApiUrl() + "?" + fileParams.toString();
        Logger.log(2, "ChatPicUploader->uploadImage()->url:" + url);
        // Asynchronous; the result arrives in one of the handlers below after this method has
        // returned.
        HttpRequester.asyncHttpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log(2, "ChatPicUploader->uploadImage()->statusCode:" + statusCode);
                Logger.log(2, "ChatPicUploader->uploadImage()->responseString:" + responseString);
                // 上传图片失败，回调接口
                if (mOnUploadPhotoListener != null) {
                    mOnUploadPhotoListener.onUploadResult(null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.log(2, "ChatPicUploader->uploadImage()->statusCode:" + statusCode);
                Logger.log(2, "ChatPicUploader->uploadImage()->responseString:" + responseString);
                // 解析上传结果
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    final PhotoUploadResult uploadResult = JsonHelper.toObject(jsonObject, PhotoUploadResult.class);
                    // Only 0 counts as success; any other value is reported as null, the same as a
                    // transport failure.
                    if (uploadResult.getResult() != 0) {
                        //上传图片失败，回调接口
                        if (mOnUploadPhotoListener!= null){
                            mOnUploadPhotoListener.onUploadResult(null);
                        }
                        return;
                    }
                    //回调接口
                    if (mOnUploadPhotoListener!= null){
                        // The whole parsed object is passed on, so callers read the fields they
                        // need from it.
                        mOnUploadPhotoListener.onUploadResult(uploadResult);
                    }
                } catch (JSONException e) {
                    // A non-JSON body is reported as a failure, like a non-zero result.
                    e.printStackTrace();
                    if (mOnUploadPhotoListener != null) {
                        mOnUploadPhotoListener.onUploadResult(null);
                    }
                }
            }
        });
    }

    /**
     * 取消上传
     */
    public static void cancelUpload() {
        // Cancels all requests on the shared static client, so in-flight avatar uploads are
        // cancelled too.
        HttpRequester.asyncHttpClient.cancelAllRequests(true);
    }
}
