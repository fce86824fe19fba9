/*
 * Sends a single profile-field change for userId to the client API. updateType picks the field
 * from the Update_* codes, and updateText carries the new value as text, even for numeric fields
 * such as gender. The response body is not parsed.
 */
package com.dravibex.pipihappy.core.http.requester.me;

import android.support.annotation.NonNull;

import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户资料：updateType选择修改哪一项，updateText为新的内容
 */
public class UserInfoChangeRequester extends SimpleHttpRequester<Void> {

    /**
     * Every Update_* code shares one operation code, so update_type alone decides which profile
     * field is changed.
     */
    public static final int Update_Nickname = 1;
    public static final int Update_Sign = 2;
    /**
     * 内容为"1"（男）或"2"（女）
     */
    public static final int Update_Gender = 3;
    /**
     * 内容为"年-月-日"
     */
    public static final int Update_Birth = 4;
    /**
     * 内容为城市名，""为清除
     */
    public static final int Update_City = 5;
    /**
     * 内容为头像地址
     */
    public static final int Update_Avatar = 6;

    public int userId;
    public int updateType;
    public String updateText;

    public UserInfoChangeRequester(@NonNull OnResultListener<Void> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getClientApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.USER_API_OPTYPE_USER_INFO_CHANGE;
    }

    @Override
    protected Void onDumpData(JSONObject jsonObject) throws JSONException {
        return null;
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        // All three values are read at this point; for example, a gender change to female sends
        // update_type 3 with update_text "2". A null updateText is put into the map as null.
        params.put("user_id", userId);
        params.put("update_type", updateType);
        params.put("update_text", updateText);
    }
}
