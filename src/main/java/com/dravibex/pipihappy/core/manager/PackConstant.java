/*
 * Packet ids carried in the "id" field of the JSON exchanged with the wcp server. Each request id
 * here pairs with the response id one above it, for example login 103 and 104. 99 (connect result)
 * and 301 (pushed message) have no request from this set.
 */
package com.dravibex.pipihappy.core.manager;

public final class PackConstant {
    /** 发送保活请求 */
    public static final int CLIENT_USER_PACK_ALIVE_REQ = 101;
    /** 接收保活返回 */
    public static final int CLIENT_USER_PACK_ALIVE_RES = 102;
    /**接收连接服务器请求返回 */
    public static final int CLIENT_USER_PACK_CONNECT_SERVICE_RES = 99;
    /**发送登录请求 */
    public static final int CLIENT_USER_PACK_LOGIN_REQ = 103;
    /**接收登录返回 */
    public static final int CLIENT_USER_PACK_LOGIN_RES = 104;
    /**发送消息请求 */
    public static final int CLIENT_USER_PACK_MSG_SEND_REQ = 107;
    /**接收消息返回 */
    public static final int CLIENT_USER_PACK_MSG_SEND_RES = 108;

    //消息拉取
    /** 消息拉取请求 */
    public static final int CLIENT_USER_PACK_MSG_OFFLINE_REQ = 111;
    /** 消息拉取结果 */
    public static  final int CLIENT_USER_PACK_MSG_OFFLINE_RES= 112;

    /**推送消息返回 */
    public static final int CLIENT_USER_PACK_MSG_RECV_RES = 301;


}
