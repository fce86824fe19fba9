/*
 * Base class for GET requests whose reply is not a BaseResult. doGet asks the subclass for a URL
 * and parameters and sends them through the shared asyncHttpClient. The single handler field
 * parses the text reply into a JSONObject, passes it to onDumpData and reports the outcome to the
 * listener. Network failures and JSON parse failures both reach the listener as RESULT_FAILED with
 * null data.
 */
package com.dravibex.pipihappy.core.http;

import android.support.annotation.NonNull;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传输格式与BaseResult不一致时, 此类用于处理特殊逻辑的传输等
 */
public abstract class NormalRequester<Data> {

    /**
     * One handler serves every doGet call made on this requester instance.
     */
    protected AsyncHttpResponseHandler asyncHttpResponseHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onListener.onResult(OnNormalResultListener.RESULT_FAILED, null);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                // A body such as {"a":1} parses and goes on to onDumpData; a non-JSON body throws
                // JSONException here and ends in the catch below.
                JSONObject jsonObject = new JSONObject(responseString);

                Data serverData = onDumpData(jsonObject);

                onListener.onResult(OnNormalResultListener.RESULT_SUCCESS, serverData);

            } catch (JSONException e) {
                e.printStackTrace();
                // JSON errors raised inside onDumpData, such as a missing key, land here too, so
                // the listener gets RESULT_FAILED rather than partial data.
                onListener.onResult(OnNormalResultListener.RESULT_FAILED, null);
            }

        }
    };

    private OnNormalResultListener<Data> onListener;

    public NormalRequester(@NonNull OnNormalResultListener<Data> onListener) {
        this.onListener = onListener;
    }

    protected abstract String getUrl();

    /**
     * doGet calls this step, and it only forwards to onPutParams; because it is protected and not
     * final, a subclass can override it to add extra parameters around its own.
     */
    protected void putParams(RequestParams params) {
        onPutParams(params);
    }

    /**
     * 可在此方法中添加参数, 例如 params.put("xxx", xxx)
     *
     * @param params
     */
    protected abstract void onPutParams(RequestParams params);

    /**
     * 处理服务器返回实体类的方法
     */
    protected abstract Data onDumpData(JSONObject jsonObject) throws JSONException;

    public void doGet() {

        String url = getUrl();

        // A fresh RequestParams is built on each call, so parameters from an earlier doGet do not
        // carry over.
        RequestParams params = new RequestParams();
        putParams(params);

        HttpRequester.asyncHttpClient.get(url, params, asyncHttpResponseHandler);
    }

}
