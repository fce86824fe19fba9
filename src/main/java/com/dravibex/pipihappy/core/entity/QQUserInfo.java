/*
 * Holds a user profile read by the JSON keys below: a numeric ret, two figure URLs, nickname,
 * city, province and gender. All of them are Strings except ret. With private fields and getters
 * only, instances are read-only to the rest of the program.
 */
package com.dravibex.pipihappy.core.entity;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

public class QQUserInfo implements Serializable {
    @JsonField("ret")
    private int ret;
    /**
     * The Java names drop the underscores of figureurl_qq_1 and figureurl_qq_2, so a search by the
     * JSON key will not find these getters.
     */
    @JsonField("figureurl_qq_1")
    private String figureurlqq1;
    @JsonField("figureurl_qq_2")
    private String figureurlqq2;
    @JsonField("nickname")
    private String nickname;
    @JsonField("city")
    private String city;
    @JsonField("province")
    private String province;
    /**
     * gender is a String here, while FriendMsgInfo keeps friendGender as an int.
     */
    @JsonField("gender")
    private String gender;

    public int getRet() {
        return ret;
    }

    public String getFigureurlqq1() {
        return figureurlqq1;
    }

    public String getFigureurlqq2() {
        return figureurlqq2;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getGender() {
        return gender;
    }

    @Override
    public String toString() {
        return "QQUserInfo{" +
                "ret=" + ret +
                ", figureurlqq1='" + figureurlqq1 + '\'' +
                ", figureurlqq2='" + figureurlqq2 + '\'' +
                ", nickname='" + nickname + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", gender='" + gender + '\'' +
                '}';
    }
}
