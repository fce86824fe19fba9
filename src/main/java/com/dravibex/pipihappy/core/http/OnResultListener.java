/*
 * Callback for BaseResult replies: receives the wrapper and the parsed data, with outcome codes 0,
 * -1 and -2.
 */
package com.dravibex.pipihappy.core.http;

/**
 * 返回体是BaseResult的回调接口
 */
public interface OnResultListener<Data> {

    int RESULT_SUCCESS = 0;
    int RESULT_FAILED = -1;

    /**
     * 因为服务器有时会出错, 导致返回的结果不是期望的
     */
    int RESULT_SERVER_CODE_ERROR = -2;

    void onResult(BaseResult baseResult, Data serverData);
}
