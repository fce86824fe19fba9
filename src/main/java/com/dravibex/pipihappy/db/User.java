package com.dravibex.pipihappy.db;

/**
 * 登录过的账号（表USER，主键userId），isUsing为1的是当前账号，由UserDao读写
 */
public class User {

    private int userId;
    private String accountNum;
    private String checkKey;
    private String ip;
    private int port;
    private int isUsing;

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

    public void setCheckKey(String checkKey) {
        this.checkKey = checkKey;
    }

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

    public int getIsUsing() {
        return isUsing;
    }

    public void setIsUsing(int isUsing) {
        this.isUsing = isUsing;
    }

    @Override
    public String toString() {
        return "User{" +
                "userId=" + userId +
                ", accountNum='" + accountNum + '\'' +
                ", checkKey='" + checkKey + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", isUsing=" + isUsing +
                '}';
    }
}
