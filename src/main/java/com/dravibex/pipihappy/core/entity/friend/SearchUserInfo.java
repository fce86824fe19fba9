/*
 * A search result entry filled by JsonHelper from the avatar and nick_name keys; missing keys
 * leave the fields null.
 */
package com.dravibex.pipihappy.core.entity.friend;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

/**
 * 搜索好友的结果项
 */
public class SearchUserInfo implements Serializable {

    @JsonField("avatar")
    private String avatar;
    /**
     * The JSON key nick_name differs from the field name, so both must be kept in step.
     */
    @JsonField("nick_name")
    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "SearchUserInfo{" +
                "avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
