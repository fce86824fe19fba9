/*
 * Plain data holder for one cached player profile row. FriendDao copies each field to and from the
 * column at the same position; the int fields are stored as NOT NULL integers, and the strings may
 * be NULL.
 */
package com.dravibex.pipihappy.db;

/**
 * 玩家资料缓存（表FRIEND，主键userId），由FriendDao读写
 */
public class Friend {

    /**
     * Also the table's primary key, so at most one row exists per userId.
     */
    private int userId;
    private String nickname;
    private int gender;
    private int constellation;
    private String city;
    private String sign;
    private String birthday;
    private String avatar;
    /**
     * Stored as an integer flag column; a new object holds 0 until it is set.
     */
    private int isFriend;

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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }
}
