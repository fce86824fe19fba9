/*
 * Sends a broadcast-shout request under op type 101061 and maps the reply's "data" object to a
 * RealSpeakInfo. It sends no parameters of its own; the subclass supplies only the URL, the op
 * type, the task id and the parsing step.
 */
package com.dravibex.pipihappy.core.http.requester.friend;

import android.support.annotation.NonNull;

import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.entity.chat.RealSpeakInfo;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群发喊话请求
 */
public class RealSpeakRequester extends SimpleHttpRequester<RealSpeakInfo> {

    public RealSpeakRequester(@NonNull OnResultListener<RealSpeakInfo> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getClientApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.CLIENT_API_OPTYPE_REAL_SPEAKER;
    }

    /**
     * The op type doubles as the task id, here "101061".
     */
    @Override
    protected String getTaskId() {
        return String.valueOf(getOpType());
    }

    /**
     * A reply whose "data" is missing or is not an object throws JSONException here.
     */
    @Override
    protected RealSpeakInfo onDumpData(JSONObject jsonObject) throws JSONException {
        return JsonHelper.toObject(jsonObject.getJSONObject("data"), RealSpeakInfo.class);
    }

    /**
     * Left empty on purpose: this request adds no parameters.
     */
    @Override
    protected void onPutParams(Map<String, Object> params) {

    }
}
