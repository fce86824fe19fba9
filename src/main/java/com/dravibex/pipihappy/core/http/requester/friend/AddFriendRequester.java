/*
 * Sends one friend-relationship action about another user to the client API. The caller sets
 * fromUserId and Type, and the base requester builds the call from getUrl, getOpType and
 * onPutParams. No response data is parsed, so the listener gets a Void result.
 */
package com.dravibex.pipihappy.core.http.requester.friend;

import android.support.annotation.NonNull;

import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友添加，同意，拒绝，删除；结果码103007为添加自己，103008为已申请过
 */
public class AddFriendRequester extends SimpleHttpRequester<Void> {

    /**
     * getOpType returns the same code for every action, so this number is the only thing in the
     * request that tells the four actions apart.
     */
    public static final int TYPE_ADD_FRIEND = 1;
    public static final int TYPE_AGREE_FRIEND = 2;
    public static final int TYPE_REFUSE_FRIEND = 3;
    public static final int TYPE_DELETE_FRIEND = 4;

    /**
     * 操作的对方用户ID
     */
    public int fromUserId;

    /**
     * 操作类型，TYPE_*之一
     */
    public int Type;

    public AddFriendRequester(@NonNull OnResultListener<Void> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getClientApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.USER_API_OPTYPE_USER_FRIEND_ADD_AGREE_REFUSE_BLACK;
    }

    @Override
    protected Void onDumpData(JSONObject jsonObject) throws JSONException {
        return null;
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        // Both fields are read here, so they must be set before the request is sent; a field never
        // set goes out as 0.
        params.put("from_user_id", fromUserId);
        params.put("type", Type);
    }
}
