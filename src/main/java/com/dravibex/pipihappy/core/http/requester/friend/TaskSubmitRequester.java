/*
 * Submits a task, identified by taskKey, under op type 101034 and maps the reply's "data" object
 * to a TaskSubmitInfo. taskKey must be set before sending, because onPutParams copies it into the
 * parameter map as "task_key".
 */
package com.dravibex.pipihappy.core.http.requester.friend;

import android.support.annotation.NonNull;

import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.entity.friend.TaskSubmitInfo;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.OpTypeConfig;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务提交
 */
public class TaskSubmitRequester extends SimpleHttpRequester<TaskSubmitInfo> {

    public String taskKey;

    public TaskSubmitRequester(@NonNull OnResultListener<TaskSubmitInfo> onResultListener) {
        super(onResultListener);
    }

    @Override
    protected String getUrl() {
        return AppConfig.getClientApiUrl();
    }

    @Override
    protected int getOpType() {
        return OpTypeConfig.CLIENT_API_OPTYPE_USER_TASK_SUBMIT;
    }

    /**
     * The op type doubles as the task id, here "101034".
     */
    @Override
    protected String getTaskId() {
        return String.valueOf(getOpType());
    }

    /**
     * A reply whose "data" is missing or is not an object throws JSONException here.
     */
    @Override
    protected TaskSubmitInfo onDumpData(JSONObject jsonObject) throws JSONException {
        return JsonHelper.toObject(jsonObject.getJSONObject("data"), TaskSubmitInfo.class);
    }

    @Override
    protected void onPutParams(Map<String, Object> params) {
        params.put("task_key", taskKey);
    }
}
