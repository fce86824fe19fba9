/*
 * Login data for the current user. JsonHelper fills the annotated server fields, while isUsing is
 * plain local state that callers set directly.
 */
package com.dravibex.pipihappy.core.entity.user;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

/**
 * 登录结果：当前用户的账号、校验key和聊天服务器地址
 */
public class UserInfo implements Serializable {

    /**
     * Read by SimpleHttpRequester as user_id for every request.
     */
    @JsonField("user_id")
    private int userId;
    /**
     * Null when the response omits account_num.
     */
    @JsonField("account_num")
    private String accountNum;
    /**
     * Sent as check_key with every request and as ak in the chat login.
     */
    @JsonField("check_key")
    private String checkKey;
    /**
     * 聊天服务器地址
     */
    @JsonField("ip")
    private String ip;
    /**
     * Parsed through BigDecimal, so "8080" given as a string also works; a missing key leaves 0.
     */
    @JsonField("port")
    private int port;

    /**
     * 本地设置，不从JSON解析：1为当前使用的账号
     */
    public int isUsing;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAccountNum() {
        return accountNum;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public String getCheckKey() {
        return checkKey;
    }

    /**
     * SimpleHttpRequester sends an empty string when this is null.
     */
    public void setCheckKey(String checkKey) {
        this.checkKey = checkKey;
    }

    /**
     * Together with getPort, this gives the chat server endpoint.
     */
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId=" + userId +
                ", accountNum='" + accountNum + '\'' +
                ", checkKey='" + checkKey + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", isUsing=" + isUsing +
                '}';
    }
}
