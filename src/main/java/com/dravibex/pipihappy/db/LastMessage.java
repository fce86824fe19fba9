/*
 * Plain data holder for one conversation-list row, stored by LastMessageDao with each field in the
 * column at the same position. Identity rests on userId alone, so two objects for the same partner
 * compare equal even when their message, state or unread count differ.
 */
package com.dravibex.pipihappy.db;

/**
 * 会话列表的一行（表LAST_MESSAGE，主键userId为会话对方），meUserId为列表所属用户，由LastMessageDao读写
 */
public class LastMessage {

    /**
     * Doubles as the primary key, so at most one row exists per partner userId.
     */
    private int userId;
    private String avatar;
    private String nickname;
    private int msgType;
    /**
     * Kept as text and may be null, like the other String fields.
     */
    private String msgId;
    private String content;
    private String sendDt;
    private int msgState;
    private int meUserId;
    /**
     * An int column, so a new object starts at 0.
     */
    private int unreadNum;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendDt() {
        return sendDt;
    }

    public void setSendDt(String sendDt) {
        this.sendDt = sendDt;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public int getMeUserId() {
        return meUserId;
    }

    public void setMeUserId(int meUserId) {
        this.meUserId = meUserId;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    /**
     * One row per conversation partner: equal when userId is equal (LastMessageAdapter.indexOf).
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false; e.g. rows for userId 7 with
        // unreadNum 0 and 3 are equal.
        return o instanceof LastMessage && ((LastMessage) o).userId == userId;
    }

    @Override
    public int hashCode() {
        // Returns userId directly so equal objects always share a hash code, as hash-based
        // collections require.
        return userId;
    }
}
