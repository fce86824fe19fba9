/*
 * Sends a single parameter to the client API under the user-detail op type and returns a
 * UserDetailInfo. The only state is fromUserId, which must be assigned before the parameters are
 * built.
 */
package com.dravibex.pipihappy.core.http.requester.user;

import android.support.annotation.NonNull;

import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the detail profile of the user whose id is in fromUserId, parsed from "data".
 */
public class UserDetailRequester extends SimpleHttpRequester<UserDetailInfo> {
    public int fromUserId;
    public UserDetailRequester(@NonNull OnResultListener<UserDetailInfo> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getClientApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.CLIENT_API_OPTYPE_USER_DETAIL;
    }

    @Override
    protected String getTaskId() {
        // The op type rendered as text. Every instance shares this id, so two detail requests for
        // different users carry the same task id.
        return getOpType()+"";
    }

    @Override
    protected UserDetailInfo onDumpData(JSONObject data) throws JSONException {
        // getJSONObject throws JSONException if "data" is missing or is not an object, so such a
        // reply fails instead of yielding null.
        return JsonHelper.toObject(data.getJSONObject("data"), UserDetailInfo.class);
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        // Left unset, from_user_id is sent as 0.
        params.put("from_user_id", fromUserId);
    }
}
