/*
 * Holds one friend entry: an int id, a nickname and an avatar, mapped from user_id, nick_name and
 * avatar.
 */
package com.dravibex.pipihappy.core.entity.friend;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

public class FriendsInfo implements Serializable {

    /**
     * The field names start with a capital letter. Each setter's lower-case parameter therefore
     * differs from its field, and plain assignment without this. is enough.
     */
    @JsonField("user_id")
    private int FriendId;

    @JsonField("nick_name")
    private String FriendNickname;

    @JsonField("avatar")
    private String FriendAvatar;

    public int getFriendId() {
        return FriendId;
    }

    public void setFriendId(int friendId) {
        FriendId = friendId;
    }

    public String getFriendNickname() {
        return FriendNickname;
    }

    public void setFriendNickname(String friendNickname) {
        FriendNickname = friendNickname;
    }

    public String getFriendAvatar() {
        return FriendAvatar;
    }

    public void setFriendAvatar(String friendAvatar) {
        FriendAvatar = friendAvatar;
    }

    @Override
    public String toString() {
        return "FriendsInfo{" +
                "FriendId=" + FriendId +
                ", FriendNickname='" + FriendNickname + '\'' +
                ", FriendAvatar='" + FriendAvatar + '\'' +
                '}';
    }
}
