/*
 * Registers a new account by phone on the user API and returns the created user, parsed from the
 * response's "data" object. The caller fills all five public fields. onPutParams maps them to the
 * server's parameter names and adds the channel code. The result is parsed the same way as a phone
 * login.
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

public class PhoneRegisterRequester extends SimpleHttpRequester<UserInfo> {
    public String accountNum;
    public int smsCode;
    public String password;
    public String nickname;
    /**
     * Sent as the gender parameter unchanged; if left unset it goes out as 0.
     */
    public int gender;

    public PhoneRegisterRequester(@NonNull OnResultListener<UserInfo> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getUserApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.USER_API_OPTYPE_PHONE_REGISTER;
    }

    @Override
    protected String getTaskId() {
        return getOpType()+"";
    }

    @Override
    protected UserInfo onDumpData(JSONObject data) throws JSONException {
        return JsonHelper.toObject(data.getJSONObject("data"),UserInfo.class);
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        // Key names differ from field names (password becomes user_pwd, nickname becomes
        // nick_name), so renaming a field does not change the request.
        params.put("account_num", accountNum);
        params.put("sms_code", smsCode);
        params.put("user_pwd", password);
        params.put("user_from", AppUtil.getChannelCode());
        params.put("nick_name", nickname);
        params.put("gender", gender);
    }
}
