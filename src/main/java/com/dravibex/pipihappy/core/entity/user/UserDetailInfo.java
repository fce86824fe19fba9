/*
 * Player profile mapped by JsonHelper from snake_case keys. Setters let callers build or edit it
 * too, except the played-game list, which has no setter.
 */
package com.dravibex.pipihappy.core.entity.user;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;
import java.util.List;

/**
 * 玩家资料
 */
public class UserDetailInfo implements Serializable {

    /**
     * Parsed through BigDecimal, so a numeric string such as "42" fills it as 42.
     */
    @JsonField("user_id")
    private int userId;
    /**
     * The key nick_name differs from the field name.
     */
    @JsonField("nick_name")
    private String nickname;
    /**
     * 1男，2女，其他为未设置
     */
    @JsonField("gender")
    private int gender;
    /**
     * 星座1-12（白羊座到双鱼座），0为未设置
     */
    @JsonField("constellation")
    private int constellation;
    /**
     * Stored as text; a numeric JSON value would become its digits.
     */
    @JsonField("city")
    private String city;
    /**
     * Null when the key is absent.
     */
    @JsonField("sign")
    private String sign;
    /**
     * 生日，"yyyy-MM-dd"
     */
    @JsonField("birth_dt")
    private String birthDt;
    /**
     * Kept as received; nothing here checks its format.
     */
    @JsonField("avatar")
    private String avatar;
    /**
     * 1为好友
     */
    @JsonField("is_friend")
    private int isFriend;
    /**
     * Null when the key is missing, as for profiles read back from the local database.
     */
    @JsonField("played_game_list")
    private List<PlayedGameInfo> playedGameInfoList;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * A missing gender key leaves 0, which falls under not set.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * The default 0 left by a missing key matches the not-set value.
     */
    public int getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Kept as text in the documented format; nothing here parses or checks it.
     */
    public String getBirthDt() {
        return birthDt;
    }

    public void setBirthDt(String birthDt) {
        this.birthDt = birthDt;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Any value other than 1 means not a friend, including the default 0 when the key is missing.
     */
    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * Only JSON mapping fills this list, through the List branch of JsonHelper.convert with
     * PlayedGameInfo as the element class.
     */
    public List<PlayedGameInfo> getPlayedGameInfoList() {
        return playedGameInfoList;
    }

    @Override
    public String toString() {
        return "UserDetailInfo{" +
                "userId=" + userId +
                ", nickname='" + nickname + '\'' +
                ", gender=" + gender +
                ", constellation=" + constellation +
                ", city='" + city + '\'' +
                ", sign='" + sign + '\'' +
                ", birthDt='" + birthDt + '\'' +
                ", avatar='" + avatar + '\'' +
                ", isFriend=" + isFriend +
                ", playedGameInfoList=" + playedGameInfoList +
                '}';
    }
}
