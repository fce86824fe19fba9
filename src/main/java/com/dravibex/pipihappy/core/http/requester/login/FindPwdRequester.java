/*
 * Resets an account's password on the user API. The caller fills accountNum, smsCode and password,
 * onPutParams sends them with the channel code, and no value is read from the reply.
 */
package com.dravibex.pipihappy.core.http.requester.login;

import android.support.annotation.NonNull;

import com.dravibex.library.util.common.AppUtil;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdRequester extends SimpleHttpRequester<Void> {
    public String accountNum;
    public String password;
    public int smsCode;

    public FindPwdRequester(@NonNull OnResultListener<Void> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getUserApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.USER_API_OPTYPE_FIND_PWD;
    }

    @Override
    protected String getTaskId() {
        return getOpType()+"";
    }

    @Override
    protected Void onDumpData(JSONObject data) throws JSONException {
        // Void has no instance, so null is the only possible result and the response JSON is
        // ignored.
        return null;
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        params.put("account_num", accountNum);
        params.put("sms_code", smsCode);
        params.put("user_pwd", password);
        // The channel code comes from AppUtil when the parameters are built, not from a field the
        // caller sets.
        params.put("user_from", AppUtil.getChannelCode());
    }
}
