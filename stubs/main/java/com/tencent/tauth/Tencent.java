// Stand-in for the QQ SDK (a sign-in service, not served); see README.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK (not served; a sign-in service), with the calls QQManager, ShareDialog
 * and BaseActivity make. Plain: nobody is signed in and login answers onCancel, unless a test has
 * called setProfile; then login answers onComplete with the token JSON and UserInfo.getUserInfo
 * with the profile. Shares answer onCancel. Answers come at once: no QQ app is started.
 */
public class Tencent {
    private static JSONObject sToken;
    private static JSONObject sProfile;
    private String mOpenId;
    private String mAccessToken;

    /**
     * 测试用：QQ 已登录 openId 账号，资料为 profile；全传 null 时回到未登录
     */
    public static void setProfile(String openId, String accessToken, JSONObject profile) throws JSONException {
        sToken = openId == null ? null : new JSONObject().put("ret", 0).put("openid", openId)
                .put("access_token", accessToken).put("expires_in", 7776000);
        sProfile = profile;
    }

    /**
     * 测试给的资料（UserInfo.getUserInfo 的回答），未登录时为 null
     */
    public static JSONObject getProfile() {
        return sProfile;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * 没有 QQ 应用被打开，所以没有结果可交
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (sToken == null) {
            listener.onCancel();
        } else {
            listener.onComplete(sToken);
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    /**
     * expiresIn is ignored, so the session never expires here, unlike the real SDK.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
    }

    public boolean isSessionValid() {
        return mAccessToken != null;
    }

    /**
     * A new empty token each time, not the stored session as in the real SDK.
     */
    public QQToken getQQToken() {
        return new QQToken();
    }
}
