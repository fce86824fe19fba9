/*
 * Fetches the profile of an OAuth-authorized user at the wx_api_url userinfo endpoint, sending
 * accessToken and openId. The entire JSON reply is mapped onto WXUserInfo rather than a nested
 * "data" object.
 */
package com.dravibex.pipihappy.core.http.requester.login;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;
import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.WXUserInfo;
import com.dravibex.pipihappy.core.http.NormalRequester;
import com.dravibex.pipihappy.core.http.OnNormalResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUserRequester extends NormalRequester<WXUserInfo> {
    public String accessToken;
    public String openId;
    public WXUserRequester(@NonNull OnNormalResultListener<WXUserInfo> onListener) {
        super(onListener);
    }

    @Override
    protected String getUrl() {
        return AppApplication.getInstance().getString(R.string.wx_api_url) + "/userinfo";
    }

    @Override
    protected void onPutParams(RequestParams params) {
        // Both fields must be set before the parameters are built; they go out under the keys
        // access_token and openid.
        params.put("access_token",accessToken);
        params.put("openid",openId);
    }

    @Override
    protected WXUserInfo onDumpData(JSONObject data) throws JSONException {
        return JsonHelper.toObject(data,WXUserInfo.class);
    }
}
