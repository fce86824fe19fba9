/*
 * Server result codes: -1 means a timeout, 0 means success.
 */
package com.dravibex.pipihappy.core.manager;

/**
 * 服务器错误码管理
 */
public class ErrorConstant {

    public static final int DEF_SERVER_TIME_OUT = -1;//服务器超时

    public static final int DEF_SERVER_BASE_SUCCES = 0;//服务器返回成功

}
