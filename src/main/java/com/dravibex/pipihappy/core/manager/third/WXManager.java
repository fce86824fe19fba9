/*
 * Runs the WeChat login chain in a singleton around one IWXAPI instance. authWX sends the auth
 * request, and onResp receives WeChat's reply with an authorization code. getAccessToken exchanges
 * that code for a token and openId, and getWXUserInfo then fetches the profile. The profile is
 * kept in mWxUserInfo until downloadAvatar's callback hands it to the single registered listener.
 * If either request fails, a login-failed broadcast is sent instead. Because the profile and
 * listener live in shared fields, a listener set after the avatar callback fires receives nothing,
 * and a new login overwrites the stored profile.
 */
package com.dravibex.pipihappy.core.manager.third;

import android.content.Intent;

import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.WXTokenInfo;
import com.dravibex.pipihappy.core.entity.WXUserInfo;
import com.dravibex.pipihappy.core.http.OnNormalResultListener;
import com.dravibex.pipihappy.core.http.download.OnDownLoadListener;
import com.dravibex.pipihappy.core.http.download.ThirdAvatarDownloader;
import com.dravibex.pipihappy.core.http.requester.login.WXTokenRequester;
import com.dravibex.pipihappy.core.http.requester.login.WXUserRequester;
import com.dravibex.pipihappy.core.manager.storage.SdManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXManager {
    /**
     * Volatile for the same double-checked locking pattern used in getInstance.
     */
    private static volatile WXManager instance = null;

    private IWXAPI mApi;

    /**
     * Only one listener is held, so each call to setOnGetUserInfoListener replaces the previous
     * one.
     */
    private OnGetUserInfoListener mOnGetUserInfoListener;

    /**
     * Carries the fetched profile from the user request's callback over to the avatar download's
     * callback.
     */
    private WXUserInfo mWxUserInfo;

    private WXManager() {
        mApi = WXAPIFactory.createWXAPI(AppApplication.getInstance().getApplicationContext(), "YOUR_WX_APP_ID", false);
        // Registration happens once, when the singleton is first built.
        mApi.registerApp("YOUR_WX_APP_ID");
    }

    public static WXManager getInstance() {
        if (instance == null) {
            synchronized (WXManager.class) {
                if (instance == null) {
                    instance = new WXManager();
                }
            }
        }
        return instance;
    }

    public IWXAPI getApi() {
        return mApi;
    }

    public boolean isInstalledWechat() {
        return mApi.isWXAppInstalled();
    }

    public void authWX() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks WeChat for permission to read the user's profile. The state value
        // is echoed back in the response.
        req.scope = "snsapi_userinfo";
        req.state = WXManager.class.getCanonicalName();
        mApi.sendReq(req);
    }

    public void onResp(SendAuth.Resp resp) {
        // Only the authorization code from the response is used. It starts the token exchange.
        getAccessToken(resp.code);
    }

    public void getAccessToken(String code) {
        WXTokenRequester requester = new WXTokenRequester(new OnNormalResultListener<WXTokenInfo>() {
            @Override
            public void onResult(int result, WXTokenInfo data) {
                // Any result other than RESULT_FAILED is treated as success.
                if (result != OnNormalResultListener.RESULT_FAILED) {
                    Logger.log(0, "WXEntryActivity->onResp()->WXTokenInfo:" + data.toString());

                    /** 接下来用Access Token和OpenId调用getWXUserInfo获取用户信息 */
                    getWXUserInfo(data.getAccessToken(), data.getOpenId());
                } else {
                    broadcastLoginFailed();
                }
            }
        });
        // The request parameters are public fields, filled in after construction and before doGet.
        requester.code = code;
        requester.doGet();
    }

    private void getWXUserInfo(String accessToken, String openId) {
        WXUserRequester requester = new WXUserRequester(new OnNormalResultListener<WXUserInfo>() {
            @Override
            public void onResult(int result, WXUserInfo data) {
                if (result != OnNormalResultListener.RESULT_FAILED) {
                    Logger.log(0, "WXEntryActivity->getWXUserInfo():" + data.toString());
                    // Stored so that the avatar callback can hand the profile to the listener.
                    mWxUserInfo = data;

                    /** 下载用户头像 */
                    downloadAvatar(data.getHeadimgurl());
                } else {
                    broadcastLoginFailed();
                }
            }
        });
        requester.accessToken = accessToken;
        requester.openId = openId;
        requester.doGet();
    }

    /** 与 WXEntryActivity 的登录失败一样广播给登录界面 */
    private void broadcastLoginFailed() {
        // Sends the same action and extras as the login screen expects, with result false and a
        // failure message.
        AppApplication.getInstance().sendBroadcast(new Intent("WXLoginResultBroadcast").putExtra("result", false).putExtra("msg", "登陆失败"));
    }

    private void downloadAvatar(String headImgUrl) {
        ThirdAvatarDownloader avatarDownloader = new ThirdAvatarDownloader(headImgUrl, SdManager.getInstance().getTempPath() + "wx_avatar.jpg", new OnDownLoadListener() {
            @Override
            public void onDownloadResult(int result) {
                // The listener is called regardless of the download result. If no listener is set,
                // the profile stays only in mWxUserInfo.
                Logger.log(0, "下载微信头像结果：" + result);
                if (mOnGetUserInfoListener != null) {
                    mOnGetUserInfoListener.onGetUserInfo(mWxUserInfo);
                }
            }
        });
        avatarDownloader.downloadImage();
    }

    public void setOnGetUserInfoListener(OnGetUserInfoListener onGetUserInfoListener) {
        mOnGetUserInfoListener = onGetUserInfoListener;
    }

    /**
     * 拉起微信小程序
     *
     * @param userName 小程序的原始id
     * @param path     拉起小程序页面的路径
     */
    public void launchMiniProgram(String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        // Targets the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        mApi.sendReq(req);
    }

    public interface OnGetUserInfoListener {
        void onGetUserInfo(WXUserInfo wxUserInfo);
    }
}
