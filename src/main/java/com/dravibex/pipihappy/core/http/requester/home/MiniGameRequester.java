/*
 * Requests a page of mini-game entries from the client API and turns the response's "data" array
 * into a list of MiniGameInfo. The caller sets limitBegin and limitNum, and onPutParams reads
 * them, so they must be assigned before the parameters are built. The op type selects the
 * operation and also forms the task id.
 */
package com.dravibex.pipihappy.core.http.requester.home;

import android.support.annotation.NonNull;

import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.entity.MiniGameInfo;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniGameRequester extends SimpleHttpRequester<List<MiniGameInfo>> {
    public int limitBegin;
    public int limitNum;

    public MiniGameRequester(@NonNull OnResultListener<List<MiniGameInfo>> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getClientApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.CLIENT_API_OPTYPE_MINI_GAME;
    }

    @Override
    protected String getTaskId() {
        // The op type as a decimal string, so every instance of this class shares one task id.
        return getOpType() + "";
    }

    @Override
    protected List<MiniGameInfo> onDumpData(JSONObject data) throws JSONException {
        // getJSONArray throws JSONException when "data" is missing or is not an array.
        return JsonHelper.toList(data.getJSONArray("data"), MiniGameInfo.class);
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        params.put("limit_begin", limitBegin);
        params.put("limit_num", limitNum);
    }
}
