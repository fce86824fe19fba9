/*
 * A local friend-list entry. It is a plain mutable bean with no @JsonField annotations, so
 * JsonHelper would leave it at defaults. Values arrive only through the setters.
 */
package com.dravibex.pipihappy.core.entity.friend;

import java.io.Serializable;

/**
 * 本地好友列表的一项：好友资料加昵称拼音首字母（A-Z或"#"），用于排序和字母索引
 */
public class LocalFriendInfo implements Serializable {

    /**
     * Stays 0 until setUserId is called.
     */
    private int userId;
    private String nickname;
    private String avatar;
    /**
     * Holds the single grouping key, A-Z or "#"; the setter does not check the value.
     */
    private String nicknameLetter;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNicknameLetter() {
        return nicknameLetter;
    }

    public void setNicknameLetter(String nicknameLetter) {
        // Sorting and letter indexing read this value, so set it whenever the nickname changes.
        this.nicknameLetter = nicknameLetter;
    }

    @Override
    public String toString() {
        return "LocalFriendInfo{" +
                "userId=" + userId +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nicknameLetter='" + nicknameLetter + '\'' +
                '}';
    }
}
