/*
 * Plain data holder for one chat message row; MessageDao copies its fields to and from the MESSAGE
 * columns by position.
 */
package com.dravibex.pipihappy.db;

/**
 * 聊天消息（表MESSAGE，自增主键id），sessionId为会话对方的用户ID，由MessageDao读写
 */
public class Message {

    /**
     * Boxed so that null can mean not yet saved. MessageDao then leaves the key unbound, SQLite
     * assigns the next id, and updateKeyAfterInsert writes that id back here.
     */
    private Long id;
    private int msgType;
    private String content;
    private String sendDt;
    /**
     * sendId and receiveId are stored as separate NOT NULL integers, distinct from sessionId.
     */
    private int sendId;
    private int receiveId;
    private int contentType;
    private int gameId;
    /**
     * Stored as a NOT NULL integer; a new object holds 0 until it is set.
     */
    private int sessionId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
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

    public int getSendId() {
        return sendId;
    }

    public void setSendId(int sendId) {
        this.sendId = sendId;
    }

    public int getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(int receiveId) {
        this.receiveId = receiveId;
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

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
}
