/*
 * Requests one page of a user's friend list under op type 108002 and turns the reply's "data"
 * array into FriendsInfo objects. Callers set the public fields before the request is sent,
 * because onPutParams copies them into the parameter map at that point.
 */
package com.dravibex.pipihappy.core.http.requester.friend;

import android.support.annotation.NonNull;

import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.entity.friend.FriendsInfo;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListRequester extends SimpleHttpRequester<List<FriendsInfo>> {

    /**
     * The values 1 and 2 must match the server's filter_type.
     */
    public static final int FILTERTYPE_FRIENDS = 1;

    public static final int FILTERTYPE_NEW_FRIENDS = 2;

    public int userId;

    /**
     * 过滤类型： [1.-此处显示所有的好友][2.-此处显示新朋友（未读消息优先显示，然后好友添加时间倒排显示）]
     */
    public int filterType;

    /**
     * keywords, limitBegin and limitNum default to 0 and are sent as 0 when left unset.
     */
    public int keywords = 0;

    public int limitBegin = 0;

    public int limitNum = 0;

    public FriendsListRequester(@NonNull OnResultListener<List<FriendsInfo>> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getClientApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.CLIENT_API_OPTYPE_USER_FRIEND_LIST;
    }

    /**
     * The op type doubles as the task id, here "108002".
     */
    @Override
    protected String getTaskId() {
        return String.valueOf(getOpType());
    }

    /**
     * A reply whose "data" is missing or is not an array throws JSONException here.
     */
    @Override
    protected List<FriendsInfo> onDumpData(JSONObject jsonObject) throws JSONException {
        return JsonHelper.toList(jsonObject.getJSONArray("data"), FriendsInfo.class);
    }

    /**
     * All five fields are put into the map on every call, whether or not the caller set them.
     */
    @Override
    protected void onPutParams(Map<String, Object> params) {
        params.put("user_id", userId);
        params.put("filter_type", filterType);
        params.put("keywords", keywords);
        params.put("limit_begin", limitBegin);
        params.put("limit_num", limitNum);
    }
}
