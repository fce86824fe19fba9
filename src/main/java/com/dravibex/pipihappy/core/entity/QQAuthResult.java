/*
 * Holds a result keyed by the JSON names below: a numeric ret and msg alongside token, id and pf
 * values. The fields are private and have getters only, so other code can read a result but cannot
 * change it. Values can get in only through reflection or deserialization.
 */
package com.dravibex.pipihappy.core.entity;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

public class QQAuthResult implements Serializable {
    @JsonField("ret")
    private int ret;
    @JsonField("pay_token")
    private String payToken;
    @JsonField("pf")
    private String pf;
    /**
     * expiresIn is kept as a String here, so any arithmetic on it needs a parse first.
     */
    @JsonField("expires_in")
    private String expiresIn;
    @JsonField("openid")
    private String openId;
    @JsonField("pfkey")
    private String pfKey;
    @JsonField("msg")
    private String msg;
    @JsonField("access_token")
    private String accessToken;

    public int getRet() {
        return ret;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getPf() {
        return pf;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPfKey() {
        return pfKey;
    }

    public String getMsg() {
        return msg;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        // expiresIn is printed without quotes, unlike the other String fields, so a null prints as
        // a bare null.
        return "QQAuthResult{" +
                "ret=" + ret +
                ", payToken='" + payToken + '\'' +
                ", pf='" + pf + '\'' +
                ", expiresIn=" + expiresIn +
                ", openId='" + openId + '\'' +
                ", pfKey='" + pfKey + '\'' +
                ", msg='" + msg + '\'' +
                ", accessToken='" + accessToken + '\'' +
                '}';
    }
}
