/*
 * Immutable status pair that SimpleHttpRequester builds from a response's result and msg.
 */
package com.dravibex.pipihappy.core.http;

/**
 * 服务器返回的状态：result为0表示成功，msg为说明
 */
public class BaseResult {

    private int result;
    private String msg;

    /**
     * result can also be OnResultListener.RESULT_SERVER_CODE_ERROR when the body couldn't be
     * parsed; msg then carries the JSON error text.
     */
    public BaseResult(int result, String msg) {
        this.result = result;
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                '}';
    }
}
