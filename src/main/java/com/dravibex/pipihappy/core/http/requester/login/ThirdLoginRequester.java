/*
 * Signs in through a third-party account on the user API and returns the user from the response's
 * "data" object. It sends the provider's user id, origin, nickname and gender. Unlike the phone
 * flows, no password is taken from the caller; onPutParams makes one each time it runs.
 */
package com.dravibex.pipihappy.core.http.requester.login;

import android.support.annotation.NonNull;

import com.dravibex.library.util.common.AppUtil;
import com.dravibex.library.util.common.MD5Util;
import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.entity.user.UserInfo;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginRequester extends SimpleHttpRequester<UserInfo> {
    //第三方用户ID
    public String accountNum;
    /**
     * Sent as user_origin; if left unset it goes out as 0, like gender.
     */
    public int userOrigin;
    public String nickname;
    public int gender;

    public ThirdLoginRequester(@NonNull OnResultListener<UserInfo> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getUserApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.USER_API_OPTYPE_THIRD_LOGIN;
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
        params.put("account_num", accountNum);
        // random one-off password for third-party accounts
        params.put("user_pwd", MD5Util.md5(UUID.randomUUID().toString()));
        params.put("user_origin", userOrigin);
        params.put("user_from", AppUtil.getChannelCode());
        params.put("nick_name", nickname);
        params.put("gender", gender);
    }
}
