/*
 * Sends one address, under the key "avatar", to the client API's avatar operation. No user id goes
 * with it, and the listener receives a Void result because onDumpData reads nothing.
 */
package com.dravibex.pipihappy.core.http.requester.user;

import android.support.annotation.NonNull;

import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把上传后的头像地址设为当前用户的头像
 */
public class AvatarUpdateRequester extends SimpleHttpRequester<Void> {

    /**
     * 头像地址
     */
    public String avatar;

    public AvatarUpdateRequester(@NonNull OnResultListener<Void> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getClientApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.CLIENT_API_OPTYPE_USER_AVATAR;
    }

    @Override
    protected Void onDumpData(JSONObject jsonObject) throws JSONException {
        return null;
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        // avatar must hold the uploaded address before the request runs; a null value is put into
        // the map unchanged.
        params.put("avatar", avatar);
    }
}
