/*
 * Copies fields one by one between the network models UserDetailInfo and FriendMsgInfo and the db
 * entities Friend, Message and LastMessage. Each call returns a new object. Source arguments must
 * not be null, because every method reads from them directly.
 */
package com.dravibex.pipihappy.utils;

import com.dravibex.pipihappy.core.entity.chat.FriendMsgInfo;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.db.Friend;
import com.dravibex.pipihappy.db.LastMessage;
import com.dravibex.pipihappy.db.Message;

/**
 * 实体类转换
 */
public class EntityConvertUtils {

    public static Friend userDetailInfo2Friend(UserDetailInfo userDetailInfo){
        Friend friend = new Friend();
        friend.setUserId(userDetailInfo.getUserId());
        friend.setNickname(userDetailInfo.getNickname());
        friend.setAvatar(userDetailInfo.getAvatar());
        friend.setGender(userDetailInfo.getGender());
        // The source's birthDt field feeds the entity's birthday.
        friend.setBirthday(userDetailInfo.getBirthDt());
        friend.setSign(userDetailInfo.getSign());
        friend.setCity(userDetailInfo.getCity());
        friend.setIsFriend(userDetailInfo.getIsFriend());
        friend.setConstellation(userDetailInfo.getConstellation());
        return friend;
    }

    public static Message friendMsgInfo2Message(FriendMsgInfo msgInfo, boolean isSend) {
        Message message = new Message();
        message.setMsgType(msgInfo.getMsgType());
        message.setContent(msgInfo.getContent());
        message.setSendDt(msgInfo.getSendDt());
        message.setSendId(msgInfo.getSendId());
        message.setReceiveId(msgInfo.getReceiveId());
        message.setContentType(msgInfo.getContentType());
        message.setGameId(msgInfo.getGameId());
        //会话聊天的id
        message.setSessionId(isSend?msgInfo.getReceiveId():msgInfo.getSendId());
        return message;
    }

    public static FriendMsgInfo message2FriendMsgInfo(Message message) {
        // Copies the same seven fields back but not the session id. A round trip through
        // friendMsgInfo2Message therefore needs isSend again to restore it.
        FriendMsgInfo friendMsgInfo = new FriendMsgInfo();
        friendMsgInfo.setMsgType(message.getMsgType());
        friendMsgInfo.setContent(message.getContent());
        friendMsgInfo.setSendDt(message.getSendDt());
        friendMsgInfo.setSendId(message.getSendId());
        friendMsgInfo.setReceiveId(message.getReceiveId());
        friendMsgInfo.setContentType(message.getContentType());
        friendMsgInfo.setGameId(message.getGameId());
        return friendMsgInfo;
    }

    public static LastMessage friendMsgInfo2LastMessage(FriendMsgInfo msgInfo, int userId, int meUserId) {
        LastMessage lastMessage = new LastMessage();
        // userId and meUserId come from the caller, not from msgInfo. Nickname and avatar come
        // from the message's friend fields.
        lastMessage.setUserId(userId);
        lastMessage.setNickname(msgInfo.getFriendNickname());
        lastMessage.setAvatar(msgInfo.getFriendAvatar());
        lastMessage.setMsgType(msgInfo.getMsgType());
        lastMessage.setMsgId(msgInfo.getMsgId());
        lastMessage.setContent(msgInfo.getContent());
        lastMessage.setSendDt(msgInfo.getSendDt());
        lastMessage.setMeUserId(meUserId);
        lastMessage.setMsgState(msgInfo.getMsgState());
        return lastMessage;
    }

}
