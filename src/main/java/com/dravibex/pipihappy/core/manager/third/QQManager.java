/*
 * Wraps the Tencent QQ SDK in a lazily created singleton that holds one shared Tencent instance.
 * authQQ starts the QQ login, and the caller then hands the returned openId, token and expiry to
 * initOpenidAndToken. getUserInfo builds its request from the token set there, so it has to be
 * called after that step. It maps the profile JSON to QQUserInfo, downloads the avatar to a temp
 * file when a URL is present, and only then passes the info to the caller's listener.
 */
package com.dravibex.pipihappy.core.manager.third;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.QQUserInfo;
import com.dravibex.pipihappy.core.http.download.OnDownLoadListener;
import com.dravibex.pipihappy.core.http.download.ThirdAvatarDownloader;
import com.dravibex.pipihappy.core.manager.storage.SdManager;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQManager {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile QQManager instance = null;

    private Tencent mTencent;

    private QQManager() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppApplication.getInstance().getApplicationContext());
    }

    public static QQManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (QQManager.class) {
                if (instance == null) {
                    instance = new QQManager();
                }
            }
        }

        return instance;
    }

    public void authQQ(Activity activity, IUiListener listener) {
        // Asks for the "all" scope. The SDK reports success, error or cancel to the given
        // listener.
        mTencent.login(activity, "all", listener);
    }

    /**
     * 拿到token信息、opendid信息等后要设置这些给Tencent
     *
     * @param openId
     * @param accessToken
     * @param expireTime
     */
    public void initOpenidAndToken(String openId, String accessToken, String expireTime) {
        mTencent.setOpenId(openId);
        mTencent.setAccessToken(accessToken, expireTime);
    }

    public String getOpenId() {
        return mTencent.getOpenId();
    }

    public void getUserInfo(Context context, final OnGetUserInfoListener listener) {
        // Uses the QQ token stored in mTencent, which holds the values last passed to
        // initOpenidAndToken.
        UserInfo info = new UserInfo(context, mTencent.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // The SDK result is cast to JSONObject and mapped field by field onto QQUserInfo.
                final QQUserInfo qqUserInfo = JsonHelper.toObject((JSONObject) o, QQUserInfo.class);
                Logger.log(0, "QQ用户信息：" + qqUserInfo.toString());
                String figureUrl = qqUserInfo.getFigureurlqq2();
                // The listener is not called here. downloadAvatar calls it once the avatar step is
                // finished.
                downloadAvatar(figureUrl, qqUserInfo, listener);
            }

            @Override
            public void onError(UiError uiError) {
                // Error and cancel both report null, so the listener cannot tell them apart.
                listener.onGetUserInfo(null);
            }

            @Override
            public void onCancel() {
                listener.onGetUserInfo(null);
            }
        });
    }

    private void downloadAvatar(String url, final QQUserInfo qqUserInfo, final OnGetUserInfoListener listener) {
        // A null or empty avatar URL skips the download and reports the info at once.
        if (!TextUtils.isEmpty(url)) {
            ThirdAvatarDownloader thirdAvatarDownloader = new ThirdAvatarDownloader(url, SdManager.getInstance().getTempPath() + "qq_avatar.jpg", new OnDownLoadListener() {
                @Override
                public void onDownloadResult(int result) {
                    // The listener gets the info whatever the download result was. The result code
                    // is only logged.
                    Logger.log(0, "下载QQ头像结果：" + result);
                    if (qqUserInfo != null) {
                        listener.onGetUserInfo(qqUserInfo);
                    }
                }
            });
            thirdAvatarDownloader.downloadImage();
        } else {
            listener.onGetUserInfo(qqUserInfo);
        }
    }


    public interface OnGetUserInfoListener {
        void onGetUserInfo(QQUserInfo qqUserInfo);
    }
}
