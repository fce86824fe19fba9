/*
 * Holds a token response read by the JSON keys below: access and refresh token Strings, openId,
 * scope and a lifetime in expiresIn. It has getters only, so instances are read-only to other
 * code.
 */
package com.dravibex.pipihappy.core.entity;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

public class WXTokenInfo implements Serializable {

    @JsonField("access_token")
    private String accessToken;
    /**
     * expiresIn is a long here, unlike the String in QQAuthResult, so it can be used in arithmetic
     * directly; if it is never set it stays 0.
     */
    @JsonField("expires_in")
    private long expiresIn;
    @JsonField("refresh_token")
    private String refreshToken;
    @JsonField("openid")
    private String openId;
    @JsonField("scope")
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getScope() {
        return scope;
    }

    @Override
    public String toString() {
        return "WXTokenInfo{" +
                "accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", refreshToken='" + refreshToken + '\'' +
                ", openId='" + openId + '\'' +
                ", scope='" + scope + '\'' +
                '}';
    }
}
