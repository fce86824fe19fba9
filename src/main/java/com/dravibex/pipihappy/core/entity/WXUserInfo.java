/*
 * Profile data that JsonHelper fills by reflection. It writes the private fields directly through
 * the @JsonField keys and relies on the implicit no-arg constructor, which must stay available.
 * The class is Serializable for Java serialization.
 */
package com.dravibex.pipihappy.core.entity;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

/**
 * Read-only WeChat profile filled by JSON mapping from the userinfo response; there are no
 * setters.
 */
public class WXUserInfo implements Serializable {

    /**
     * JsonHelper converts whatever JSON value is present to text, so a numeric value would be
     * stored as its digits.
     */
    @JsonField("openid")
    private String openid;
    /**
     * Stays null when the key is missing or JSON null.
     */
    @JsonField("nickname")
    private String nickname;
    /**
     * 1男，2女，0未知
     */
    @JsonField("sex")
    private int sex;
    @JsonField("province")
    private String province;
    @JsonField("city")
    private String city;
    @JsonField("country")
    private String country;
    /**
     * Stored as received; nothing here checks or normalizes it.
     */
    @JsonField("headimgurl")
    private String headimgurl;
    /**
     * Null when the response omits the key.
     */
    @JsonField("unionid")
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * A missing sex key leaves the Java default 0, which reads the same as unknown.
     */
    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    @Override
    public String toString() {
        return "WXUserInfo{" +
                "openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}
