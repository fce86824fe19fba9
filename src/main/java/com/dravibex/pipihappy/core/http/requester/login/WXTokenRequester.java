/*
 * Exchanges an OAuth authorization code for an access token at the wx_api_url endpoint. The caller
 * sets code, and onPutParams sends it with the app id, secret and the authorization_code grant
 * type. The whole JSON reply is mapped onto WXTokenInfo.
 */
package com.dravibex.pipihappy.core.http.requester.login;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;
import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.WXTokenInfo;
import com.dravibex.pipihappy.core.http.NormalRequester;
import com.dravibex.pipihappy.core.http.OnNormalResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WXTokenRequester extends NormalRequester<WXTokenInfo> {
    public String code;
    public WXTokenRequester(@NonNull OnNormalResultListener<WXTokenInfo> onListener) {
        super(onListener);
    }

    @Override
    protected String getUrl() {
        // The base URL comes from the string resource wx_api_url, resolved on each call, with the
        // token path appended.
        return AppApplication.getInstance().getString(R.string.wx_api_url) + "/oauth2/access_token";
    }

    @Override
    protected void onPutParams(RequestParams params) {
        params.put("appid","YOUR_WX_APP_ID");
        params.put("secret","YOUR_WX_APP_SECRET");
        params.put("code",code);
        params.put("grant_type","authorization_code");
    }

    @Override
    protected WXTokenInfo onDumpData(JSONObject data) throws JSONException {
        // Unlike the client and user API requesters, the reply is mapped as a whole rather than
        // from a nested "data" key.
        return JsonHelper.toObject(data,WXTokenInfo.class);
    }


}
