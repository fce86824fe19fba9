/*
 * Uploads a local image file to the file API as the multipart part "file_input" and reports the
 * outcome through one UploaderListener. user_id, op_type and task_id travel in the URL query, not
 * in the body. uploadImage chains a second request: once the file server answers with result 0, it
 * sends the returned avatar address through AvatarUpdateRequester and reports success only if that
 * request also returns result 0. uploadAvatarImage stops after the file upload and reports the
 * address at once. Every failure path reports RESULT_UPLOAD_FAILED with the string "0" in place of
 * an address.
 */
package com.dravibex.pipihappy.core.http.upload;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.HttpRequester;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.requester.user.AvatarUpdateRequester;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传
 */
public class AvatarFileUploader {
    /**
     * Called on every path with no null check, so it must be non-null.
     */
    UploaderListener uploaderListener;
    public AvatarFileUploader(UploaderListener uploaderListener){

        this.uploaderListener = uploaderListener;
    }

    /**
     * 上传图片
     * @param path : 图片路径
     */
    public void uploadImage(String path){
        // Carries only the file body; the other fields go into the query string built below.
        final RequestParams params = new RequestParams();
        try {
            // A missing file is a failed upload; nothing is sent.
            params.put("file_input",new File(path),"application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_FAILED,"0");
            return;
        }
        // Used only for its toString, which gives url-encoded key=value pairs joined by "&" for
        // the query string.
        RequestParams fileParams = new RequestParams();
        // Needs a current user, because its info is dereferenced here and on the next line.
        Logger.log(0,"当前用户id为："+AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
        fileParams.put("user_id",AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
        fileParams.put("op_type",OpTypeConfig.FILE_API_OPTYPE_UPLOAD_AVATAR);
        fileParams.put("task_id","103002");
        String url = AppConfig.getFileApiUrl()+"?"+fileParams.toString();
        Logger.log(2,"AvatarFileUploader->uploadImage()->url:"+url);
        // Asynchronous: the method returns at once, and the listener is called later from one of
        // the two handlers below.
        HttpRequester.asyncHttpClient.post(url,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log(2,"AvatarFileUploader->uploadImage()->statusCode:"+statusCode);
                Logger.log(2,"AvatarFileUploader->uploadImage()->responseString:"+responseString);
                // 上传头像失败，回调接口
                uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_FAILED,"0");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.log(2,"AvatarFileUploader->uploadImage()->statusCode:"+statusCode);
                Logger.log(2,"AvatarFileUploader->uploadImage()->responseString:"+responseString);
                // 更新用户头像
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Fields are filled by their @JsonField names; only "result" and "avatar" are
                    // used below.
                    final AvatarUploadResult uploadResult = JsonHelper.toObject(jsonObject,AvatarUploadResult.class);
                    if(uploadResult.getResult() != 0){
                        //上传头像失败，回调接口
                        uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_FAILED,"0");
                        return;
                    }
                    // Second step: the upload alone does not finish uploadImage, and the listener
                    // is called only from this callback.
                    AvatarUpdateRequester updateRequester = new AvatarUpdateRequester(new OnResultListener<Void>() {
                        @Override
                        public void onResult(BaseResult baseResult, Void aVoid) {
                            Logger.log(2,"AvatarFileUploader->uploadImage()->baseResult:"+baseResult);
                            // 返回头像地址，回调接口；请求失败时 baseResult 为 null
                            if(baseResult != null && baseResult.getResult() == 0){
                                // The address comes from the file upload response, not from the
                                // update response.
                                uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_SUCCESS,uploadResult.getAvatar());
                            }else {
                                uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_FAILED,"0");
                            }
                        }
                    });
                    // Sends the address from the file server's response in the update request.
                    updateRequester.avatar = uploadResult.getAvatar();
                    updateRequester.doPost();
                } catch (JSONException e) {
                    // A response that is not JSON counts as a failed upload.
                    e.printStackTrace();
                    uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_FAILED,"0");
                }
            }
        });
    }

    /**
     * 取消上传
     */
    public static void cancelUpload(){
        // Cancels every request on the shared static client, including chat picture uploads and
        // other calls made through HttpRequester, not just this uploader's.
        HttpRequester.asyncHttpClient.cancelAllRequests(true);
    }

    /**
     * 上传头像图片
     * @param path : 图片路径
     */
    public void uploadAvatarImage(String path){
        // Same steps as uploadImage but with a different op_type and task_id, and without the
        // follow-up update request.
        final RequestParams params = new RequestParams();
        try {
            params.put("file_input",new File(path),"application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_FAILED,"0");
            return;
        }
        RequestParams fileParams = new RequestParams();
        Logger.log(0,"当前用户id为："+AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
        fileParams.put("user_id",AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
        fileParams.put("op_type",OpTypeConfig.USER_API_OPTYPE_USER_AVATAR_UPLOAD);
        fileParams.put("task_id","103012");
        String url = AppConfig.getFileApiUrl()+"?"+fileParams.toString();
        Logger.log(2,"AvatarFileUploader->uploadAvatarImage()->url:"+url);
        HttpRequester.asyncHttpClient.post(url,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log(2,"onFailure AvatarFileUploader->uploadAvatarImage()->statusCode:"+statusCode);
                Logger.log(2,"onFailure AvatarFileUploader->uploadAvatarImage()->responseString:"+responseString);
                // 上传头像失败，回调接口
                uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_FAILED,"0");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.log(2,"onSuccess AvatarFileUploader->uploadAvatarImage()->statusCode:"+statusCode);
                Logger.log(2,"onSuccess AvatarFileUploader->uploadAvatarImage()->responseString:"+responseString);
                // 解析上传结果
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    final AvatarUploadResult uploadResult = JsonHelper.toObject(jsonObject,AvatarUploadResult.class);
                    if(uploadResult.getResult() != 0){
                        //上传头像失败，回调接口
                        uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_FAILED,"0");
                        return;
                    }
                    // Success comes straight from the file server's result 0, with no second
                    // request.
                    uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_SUCCESS,uploadResult.getAvatar());
                } catch (JSONException e) {
                    // Malformed JSON counts as a failed upload.
                    e.printStackTrace();
                    uploaderListener.uploadResult(UploaderListener.RESULT_UPLOAD_FAILED,"0");
                }
            }
        });
    }

}
