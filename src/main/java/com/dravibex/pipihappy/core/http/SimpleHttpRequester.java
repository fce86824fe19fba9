/*
 * Base class for form POST calls. Subclasses supply the URL, op type, extra params and a parser.
 * doPost assembles the common fields plus those params, posts through the shared client, and turns
 * the reply into a BaseResult and optional data. The listener is the only output path: transport
 * failure, server error codes and parse errors all reach onResult.
 */
package com.dravibex.pipihappy.core.http;

import android.support.annotation.NonNull;

import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.user.UserInfo;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回体为 {"result","msg","data"} 的POST请求
 */
public abstract class SimpleHttpRequester<Data> {

    /**
     * Receives the outcome of each request started by doPost.
     */
    private OnResultListener<Data> onResultListener;

    public SimpleHttpRequester(@NonNull OnResultListener<Data> onResultListener) {
        this.onResultListener = onResultListener;
    }

    protected abstract String getUrl();

    protected abstract int getOpType();

    /**
     * 默认为当前时间（毫秒）
     */
    protected String getTaskId() {
        // Two requests started in the same millisecond get the same id unless a subclass overrides
        // this.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 可在此方法中添加参数, 例如 params.put("xxx", xxx)；与公共参数同名时覆盖公共参数
     */
    protected abstract void onPutParams(Map<String, Object> params);

    /**
     * 处理服务器返回实体类的方法，只在result为0时调用，参数为整个返回体
     */
    protected abstract Data onDumpData(JSONObject jsonObject) throws JSONException;

    /**
     * Posts op_type, task_id, the signed-in user's user_id and check_key, then the requester's
     * params, form-urlencoded. A failed request reports (null, null); a body that cannot be read
     * reports RESULT_SERVER_CODE_ERROR.
     */
    public void doPost() {
        // Requires a signed-in user: if getCurrentUserInfo returns null, the accessors below throw
        // NullPointerException.
        UserInfo userInfo = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("op_type", getOpType());
        map.put("task_id", getTaskId());
        map.put("user_id", userInfo.getUserId());
        // A missing check key is sent as an empty string rather than left out.
        map.put("check_key", userInfo.getCheckKey() == null ? "" : userInfo.getCheckKey());
        onPutParams(map);

        RequestParams params = new RequestParams();
        // HashMap iteration means fields are added to the form in no fixed order.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        HttpRequester.asyncHttpClient.post(getUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Status code, body and cause are all dropped here, so listeners see only the two
                // nulls.
                onResultListener.onResult(null, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseResult baseResult;
                Data data = null;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // getInt throws when result is absent or not numeric, which routes to the
                    // catch; optString turns a missing msg into "".
                    baseResult = new BaseResult(jsonObject.getInt("result"), jsonObject.optString("msg"));
                    // Only result 0 is parsed into data; any other code is reported with null
                    // data.
                    if (baseResult.getResult() == 0) {
                        // A JSONException from onDumpData also lands in the catch, replacing the
                        // server's result with RESULT_SERVER_CODE_ERROR.
                        data = onDumpData(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    baseResult = new BaseResult(OnResultListener.RESULT_SERVER_CODE_ERROR, e.getMessage());
                }
                // For example, {"result":3,"msg":"x"} reports BaseResult(3, "x") with null data.
                onResultListener.onResult(baseResult, data);
            }
        });
    }
}
