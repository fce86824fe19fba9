/*
 * Represents one chat message between two users: sender and receiver ids, content or attachment,
 * send time, state flags and display data for both parties. All fields except one are mapped by
 * JSON key. Each field has a getter and setter, so a message can be built locally as well as read.
 * meUserId has no JSON key and stays 0 until setMeUserId is called. toString dumps every field in
 * declaration order.
 */
package com.dravibex.pipihappy.core.entity.chat;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

public class FriendMsgInfo implements Serializable {
    /**
     * msgType, msgState, isRead and contentType are plain ints whose values are set from outside;
     * any of them that is left unset reads 0.
     */
    @JsonField("msg_type")
    private int msgType;
    /**
     * msgId and seqId are Strings, not numbers, so two ids must be compared with equals, not ==.
     */
    @JsonField("msg_id")
    private String msgId;
    /**
     * sendId and receiveId are ints of the same type as meUserId, so they compare with it
     * directly.
     */
    @JsonField("send_id")
    private int sendId;
    @JsonField("content")
    private String content;
    @JsonField("receive_id")
    private int receiveId;
    /**
     * If they are never assigned, attachName and attachExt stay null and attachDur stays 0, so
     * callers should check them before use.
     */
    @JsonField("attach_name")
    private String attachName;
    @JsonField("attach_ext")
    private String attachExt;
    @JsonField("attach_dur")
    private int attachDur;
    /**
     * sendDt is a String, not a date type, so ordering messages by time needs a parse first.
     */
    @JsonField("send_dt")
    private String sendDt;
    @JsonField("seq_id")
    private String seqId;
    @JsonField("msg_state")
    private int msgState;
    @JsonField("is_read")
    private int isRead;
    /**
     * The user-prefixed and friend-prefixed fields keep separate display copies for the two
     * parties inside each message object.
     */
    @JsonField("user_avatar")
    private String userAvatar;
    @JsonField("user_nickname")
    private String userNickname;
    @JsonField("user_game_level")
    private String userGameLevel;
    @JsonField("friend_avatar")
    private String friendAvatar;
    @JsonField("friend_nickname")
    private String friendNickname;
    @JsonField("friend_remark")
    private String friendRemark;
    /**
     * friendGender is an int; if it is unset it reads 0.
     */
    @JsonField("friend_gender")
    private int friendGender;
    /**
     * The JSON key type maps to contentType and little_game_id maps to gameId. The annotations
     * must be kept when these fields are renamed, and a search for either key will not find the
     * getter by name.
     */
    @JsonField("type")
    private int contentType;
    @JsonField("little_game_id")
    private int gameId;

    // 本地设置，不从JSON解析
    private int meUserId;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getSendId() {
        return sendId;
    }

    public void setSendId(int sendId) {
        this.sendId = sendId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(int receiveId) {
        this.receiveId = receiveId;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getAttachExt() {
        return attachExt;
    }

    public void setAttachExt(String attachExt) {
        this.attachExt = attachExt;
    }

    public int getAttachDur() {
        return attachDur;
    }

    public void setAttachDur(int attachDur) {
        this.attachDur = attachDur;
    }

    public String getSendDt() {
        return sendDt;
    }

    public void setSendDt(String sendDt) {
        this.sendDt = sendDt;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserGameLevel() {
        return userGameLevel;
    }

    public void setUserGameLevel(String userGameLevel) {
        this.userGameLevel = userGameLevel;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }

    public String getFriendNickname() {
        return friendNickname;
    }

    public void setFriendNickname(String friendNickname) {
        this.friendNickname = friendNickname;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public int getFriendGender() {
        return friendGender;
    }

    public void setFriendGender(int friendGender) {
        this.friendGender = friendGender;
    }

    public int getMeUserId() {
        return meUserId;
    }

    /**
     * setMeUserId is the only setter for meUserId; until it is called the field stays 0.
     */
    public void setMeUserId(int meUserId) {
        this.meUserId = meUserId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    @Override
    public String toString() {
        // meUserId is listed last even though it has no JSON key, so logged output shows the local
        // value next to the parsed ones.
        return "FriendMsgInfo{" +
                "msgType=" + msgType +
                ", msgId='" + msgId + '\'' +
                ", sendId=" + sendId +
                ", content='" + content + '\'' +
                ", receiveId=" + receiveId +
                ", attachName='" + attachName + '\'' +
                ", attachExt='" + attachExt + '\'' +
                ", attachDur=" + attachDur +
                ", sendDt='" + sendDt + '\'' +
                ", seqId='" + seqId + '\'' +
                ", msgState=" + msgState +
                ", isRead=" + isRead +
                ", userAvatar='" + userAvatar + '\'' +
                ", userNickname='" + userNickname + '\'' +
                ", userGameLevel='" + userGameLevel + '\'' +
                ", friendAvatar='" + friendAvatar + '\'' +
                ", friendNickname='" + friendNickname + '\'' +
                ", friendRemark='" + friendRemark + '\'' +
                ", friendGender=" + friendGender +
                ", contentType=" + contentType +
                ", gameId=" + gameId +
                ", meUserId=" + meUserId +
                '}';
    }
}
