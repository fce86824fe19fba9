/*
 * Asks the user API, under the get-verify-code op type, for a verification code for the account in
 * accountNum. Only that one parameter is sent, and the response body is not parsed.
 */
package com.dravibex.pipihappy.core.http.requester.login;

import android.support.annotation.NonNull;

import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeRequester extends SimpleHttpRequester<Void> {
    public String accountNum;

    public GetVerifyCodeRequester(@NonNull OnResultListener<Void> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getUserApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.USER_API_OPTYPE_GET_VERIFY_CODE;
    }

    @Override
    protected String getTaskId() {
        // The task id is the op type as text; for example, an op type of 5 becomes "5". Every
        // instance shares that id.
        return getOpType()+"";
    }

    @Override
    protected Void onDumpData(JSONObject data) throws JSONException {
        return null;
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        // This is read when the parameters are built, so accountNum must be set before then.
        params.put("account_num", accountNum);
    }
}
