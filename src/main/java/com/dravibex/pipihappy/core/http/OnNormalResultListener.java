/*
 * Callback for NormalRequester: code 0 with data, or -1 with null.
 */
package com.dravibex.pipihappy.core.http;

/**
 * 返回体不是BaseResult的回调接口
 */
public interface OnNormalResultListener<Data> {

    int RESULT_SUCCESS = 0;
    int RESULT_FAILED = -1;

    void onResult(int result, Data serverData);
}
