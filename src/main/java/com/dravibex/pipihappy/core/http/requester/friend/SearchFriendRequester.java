/*
 * Searches for users by keyword under op type 101029 and turns the reply's "data" array into
 * SearchUserInfo objects. The caller sets Keywords before sending, since onPutParams reads the
 * field at that time.
 */
package com.dravibex.pipihappy.core.http.requester.friend;

import android.support.annotation.NonNull;

import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.entity.friend.SearchUserInfo;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendRequester extends SimpleHttpRequester<List<SearchUserInfo>> {

    /**
     * Sent as the "keywords" parameter; set it before the request is issued.
     */
    public String Keywords;

    public SearchFriendRequester(@NonNull OnResultListener<List<SearchUserInfo>> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getClientApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.USER_API_OPTYPE_SEARCH_FRIEND;
    }

    /**
     * A reply whose "data" is missing or is not an array throws JSONException here, before any
     * list is built.
     */
    @Override
    protected List<SearchUserInfo> onDumpData(JSONObject jsonObject) throws JSONException {
        return JsonHelper.toList(jsonObject.getJSONArray("data"), SearchUserInfo.class);
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        params.put("keywords", Keywords);
    }
}
