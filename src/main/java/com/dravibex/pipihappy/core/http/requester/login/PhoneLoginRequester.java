/*
 * Logs in with a phone number and SMS code on the user API and returns the user record from the
 * response's "data" object. The caller sets accountNum and smsCode before sending. onPutParams
 * adds the channel code, and onDumpData converts the nested object with JsonHelper.
 */
package com.dravibex.pipihappy.core.http.requester.login;

import android.support.annotation.NonNull;

import com.dravibex.library.util.common.AppUtil;
import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.entity.user.UserInfo;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginRequester extends SimpleHttpRequester<UserInfo> {
    public String accountNum;
    public String smsCode;

    public PhoneLoginRequester(@NonNull OnResultListener<UserInfo> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getUserApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.USER_API_OPTYPE_PHONE_LOGIN;
    }

    @Override
    protected String getTaskId() {
        return getOpType()+"";
    }

    @Override
    protected UserInfo onDumpData(JSONObject data) throws JSONException {
        // getJSONObject throws JSONException when "data" is absent or is not an object, so a reply
        // without a user record fails parsing instead of returning null.
        return JsonHelper.toObject(data.getJSONObject("data"),UserInfo.class);
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        params.put("account_num", accountNum);
        params.put("sms_code", smsCode);
        params.put("user_from", AppUtil.getChannelCode());
    }
}
