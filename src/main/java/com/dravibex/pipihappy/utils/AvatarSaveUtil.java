/*
 * Builds avatar download URLs, pulls the stored file name back out of such a URL, and wraps the
 * avatar downloader and uploader so each caller gets one result callback. A URL from
 * buildAvatarUrl ends in file_name=<userId>.jpg, so downloadAvatar writes that avatar to the same
 * temp-directory path that getAvatarPathFromSd returns for that user.
 */
package com.dravibex.pipihappy.utils;

import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.download.OnDownLoadListener;
import com.dravibex.pipihappy.core.http.download.ThirdAvatarDownloader;
import com.dravibex.pipihappy.core.http.upload.AvatarFileUploader;
import com.dravibex.pipihappy.core.http.upload.UploaderListener;
import com.dravibex.pipihappy.core.manager.storage.SdManager;

/**
 * 头像保存的工具类
 */
public class AvatarSaveUtil {

    
    /**
     * 获取头像保存在SD卡上地址
     * @param userId
     * @return
     */
    public static String getAvatarPathFromSd(int userId) {
        return SdManager.getInstance().getTempPath() + userId + ".jpg";
    }
    
    /**
     * 下载头像
     */
    public static void downloadAvatar(String avatarUrl, final OnDownloadAvatarListener listener) {
        String avatarName = getAvatarName(avatarUrl);
        // The target file is the SD temp directory plus the name parsed from the URL's
        // second-to-last parameter.
        ThirdAvatarDownloader avatarDownloader = new ThirdAvatarDownloader(avatarUrl, SdManager.getInstance().getTempPath() + avatarName, new OnDownLoadListener() {
            
            @Override
            public void onDownloadResult(int resultCode) {
                Logger.log(0, "下载头像的结果为" + resultCode);
                // The listener may be null, and then the result is only logged.
                if (listener != null) {
                    listener.onDownloadAvatar(resultCode);
                }
            }
        });
        avatarDownloader.downloadImage();
    }
    
    /**
     * 上传头像
     */
    public static void uploadAvatar(String path, final OnUploadAvatarListener listener) {
        AvatarFileUploader uploader = new AvatarFileUploader(new UploaderListener() {
            
            @Override
            public void uploadResult(int resultCode, String fileUrl) {
                Logger.log(2, "上传微信头像结果：" + resultCode);
                Logger.log(2, "上传微信头像返回的头像地址：" + fileUrl);
                if (listener != null) {
                    listener.onUploadAvatar(resultCode, fileUrl);
                }
            }
        });
        // The upload result code and the returned file URL both go to the listener unchanged.
        uploader.uploadImage(path);
    }
    
    /**
     * 获取头像名称
     * @param avatarUrl
     * @return
     */
    public static String getAvatarName(String avatarUrl) {
        // Requires at least one '&', or lastIndexOf returns -1 and substring throws. Example:
        // ...?user_id=5&op_type=X&file_name=5.jpg&token=abc is cut to ...&file_name=5.jpg, then to
        // file_name=5.jpg, then to 5.jpg.
        String baseUrl = avatarUrl.substring(0, avatarUrl.lastIndexOf("&"));
        String fileParam = baseUrl.substring(baseUrl.lastIndexOf("&") + 1);
        return fileParam.substring(fileParam.lastIndexOf("=") + 1);
    }
    
    /**
     * 拼接头像地址
     * @param userId
     * @param token
     * @return
     */
    public static String buildAvatarUrl(int userId, String token) {
        // Parameter order matters: getAvatarName reads the parameter just before the last one, so
        // file_name must stay directly before token.
        StringBuffer urlSb = new StringBuffer();
        urlSb.append(AppConfig.getFileApiUrl());
        urlSb.append("?user_id=" + userId);
        urlSb.append("&op_type=" + OpTypeConfig.USER_API_OPTYPE_USER_AVATAR_DOWNLOAD);
        urlSb.append("&file_name=" + userId + ".jpg");
        urlSb.append("&token=" + token);
        
        return urlSb.toString();
    }
    
    public interface OnDownloadAvatarListener {
        void onDownloadAvatar(int resultCode);
    }
    
    public interface OnUploadAvatarListener {
        void onUploadAvatar(int resultCode, String fileUrl);
    }
    
}
