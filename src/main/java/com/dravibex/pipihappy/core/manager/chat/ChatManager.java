/*
 * Handles one-to-one chat messages for the current user. It builds outgoing packets and submits
 * them through WcpManager, and onRecvData parses incoming packets by their id. It stores messages
 * and per-conversation summaries through the DAO session from DBHelper. Received and confirmed
 * messages go through getFriendFromDb, which fills the other user's avatar, nickname and gender
 * from the local Friend table or a network request, then on to saveMsgToDb, updateLastMessage and
 * the registered listeners. mMsgInfo holds the last message passed to sendMsg, so a send result is
 * applied to whatever was sent most recently. onManagerCreate must run first, because it creates
 * the listener lists.
 */
package com.dravibex.pipihappy.core.manager.chat;

import android.os.Message;
import android.text.TextUtils;

import com.dravibex.library.util.handler.MessageSender;
import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppPreference;
import com.dravibex.pipihappy.core.entity.chat.FriendMsgInfo;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.user.UserDetailRequester;
import com.dravibex.pipihappy.core.manager.BaseManager;
import com.dravibex.pipihappy.core.manager.PackConstant;
import com.dravibex.pipihappy.core.manager.WcpManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.db.DBHelper;
import com.dravibex.pipihappy.db.Friend;
import com.dravibex.pipihappy.db.FriendDao;
import com.dravibex.pipihappy.db.LastMessage;
import com.dravibex.pipihappy.db.LastMessageDao;
import com.dravibex.pipihappy.db.MessageDao;
import com.dravibex.pipihappy.ui.message.ChatRecyclerAdapter;
import com.dravibex.pipihappy.utils.DateFormatUtil;
import com.dravibex.pipihappy.utils.EntityConvertUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager extends BaseManager {

    public final static String TAG = ChatManager.class.getSimpleName();
    /**
     * Listeners told about each stored incoming or confirmed outgoing message, through
     * callbackReceiveMessage.
     */
    private List<OnChatEventListener> mOnChatEventListeners;
    private List<OnAddFriendListener> mOnAddFriendListeners;
    private int mUserId;
    /**
     * User id of the conversation currently open, 0 until setChatingUserId is called;
     * saveLastMessageToDB skips unread counting for this id.
     */
    private int mChatingUserId;
    /**
     * Maximum number of offline messages asked for by requestOfflineMsg.
     */
    public final static int REQUEST_OFFLINE_MSG_COUNT = 50;
    /**
     * Single-slot listener: each set call replaces the previous one instead of adding to a list.
     */
    OnClearAddFriendListener mOnClearAddFriendListener;
    OnClearFriendListener mOnClearFriendListener;
    private List<OnFriendListener> mOnFriendListeners;
    private List<OnClearMessageListener> mOnClearMessageListeners;
    /**
     * The last message handed to sendMsg; the CLIENT_USER_PACK_MSG_SEND_RES branch of onRecvData
     * reads and completes it.
     */
    FriendMsgInfo mMsgInfo;

    @Override
    public void onManagerCreate(AppApplication application) {
        // Reads the current user's id here, so UserInfoManager must already hold a current user.
        // The lists are created only here: add methods called earlier are ignored by their null
        // checks, and addOnClearMessageListener would throw.
        mUserId = getApplication().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId();
        mOnChatEventListeners = new ArrayList<>();
        mOnAddFriendListeners = new ArrayList<>();
        mOnFriendListeners = new ArrayList<>();
        mOnClearMessageListeners = new ArrayList<>();
    }

    @Override
    public void onAllManagerCreated() {
        super.onAllManagerCreated();
    }

    /**
     * 填写消息的数据，发送之前调用
     */
    public FriendMsgInfo getMsg(int receiveId, String sendContent) {
        FriendMsgInfo msgInfo = new FriendMsgInfo();
        int sendId = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId();
        msgInfo.setMsgType(401);
        msgInfo.setContent(sendContent);
        msgInfo.setSendId(sendId);
        msgInfo.setReceiveId(receiveId);
        msgInfo.setSendDt(System.currentTimeMillis() + "");
        return msgInfo;
    }

    /**
     * Wraps the message fields as a JSON string under d.sc, next to rev_uid, inside a packet
     * carrying the request id and uid. getSendDt must hold a numeric string, because the
     * NumberFormatException from Long.parseLong is not caught here; only JSONException is.
     */
    public void sendMsg(int receiveId, FriendMsgInfo msgInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", PackConstant.CLIENT_USER_PACK_MSG_SEND_REQ);
            jsonObject.put("uid", AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
            JSONObject msgObject = new JSONObject();
            JSONObject dObject = new JSONObject();
            // Any type other than 401, such as a local adapter view type, goes out on the wire as
            // 701.
            if(msgInfo.getMsgType() != 401){
                msgObject.put("msg_type", 701);
            } else {
                msgObject.put("msg_type", 401);
            }
            msgObject.put("msg_id",msgInfo.getMsgId());
            msgObject.put("send_id", msgInfo.getSendId());
            msgObject.put("content", msgInfo.getContent());
            msgObject.put("receive_id", msgInfo.getReceiveId());
            msgObject.put("attach_name", msgInfo.getAttachName());
            msgObject.put("attach_ext", msgInfo.getAttachExt());
            msgObject.put("attach_dur", msgInfo.getAttachDur());
            // Milliseconds become whole seconds as a string, for example "1700000000123" becomes
            // "1700000000".
            msgObject.put("send_dt", Long.parseLong(msgInfo.getSendDt()) / 1000 + "");
            msgObject.put("seq_id", msgInfo.getSeqId());
            msgObject.put("msg_state", 2);
            msgObject.put("type", msgInfo.getContentType());
            msgObject.put("little_game_id", msgInfo.getGameId());
            msgObject.put("is_read", msgInfo.getIsRead());

            dObject.put("rev_uid", receiveId);
            dObject.put("sc", msgObject.toString());
            jsonObject.put("d", dObject);
            // isRead is reset only after it has been written into the packet, so the packet
            // carries the earlier value. Storing mMsgInfo overwrites any earlier unconfirmed
            // message.
            msgInfo.setIsRead(0);
            mMsgInfo = msgInfo;
            AppApplication.getInstance().getManager(WcpManager.class).submitRequest(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Asks the server for up to REQUEST_OFFLINE_MSG_COUNT offline messages, with start and end
     * time left empty.
     */
    public void requestOfflineMsg() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", PackConstant.CLIENT_USER_PACK_MSG_OFFLINE_REQ);
            jsonObject.put("uid", AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
            jsonObject.put("msg_count", REQUEST_OFFLINE_MSG_COUNT);
            jsonObject.put("start_time", "");
            jsonObject.put("end_time", "");
            Logger.log(0,"请求他人离线消息");
            AppApplication.getInstance().getManager(WcpManager.class).submitRequest(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the packet id. Missing fields throw JSONException to the caller, and unknown
     * ids fall through without any effect.
     */
    public void onRecvData(String msgData) throws JSONException {

        JSONObject jsonObject = new JSONObject(msgData);
        final int id = jsonObject.getInt("id");
        switch (id) {
            case PackConstant.CLIENT_USER_PACK_MSG_RECV_RES:  //收到消息
                JSONObject dObject = jsonObject.getJSONObject("d");
                // The sc field is itself a JSON document stored as a string, so it is parsed a
                // second time.
                JSONObject msgObject = new JSONObject(dObject.getString("sc"));
                int msgType = msgObject.getInt("msg_type");
                FriendMsgInfo msgInfo;
                // Only message types 401 and 701 are handled; any other type is dropped.
                switch (msgType) {
                    case 401:
                        msgInfo = JsonHelper.toObject(msgObject, FriendMsgInfo.class);
                        Logger.log(0,"收到他人添加好友的消息："+msgInfo.toString());
                        // Content equal to the string compared here sends a what=7 Message with no
                        // payload. Any other content sends what=8 with the sender id in arg1 and
                        // notifies both friend-listener lists. Neither path stores the message.
                        if (TextUtils.equals("同意",msgInfo.getContent())) { //判断内容是否为”同意“
                            Message message = new Message() ;
                            message.what = 7;
                            MessageSender.sendMessage(message);
                            Logger.log(1,"发送msg"+message.what);
                        } else {



                            Message message = new Message();
                            message.what = 8;
                            message.arg1 = msgInfo.getSendId();
                            MessageSender.sendMessage(message) ;

                            callbackAddFriend(msgInfo);
                            callbackFriend(msgInfo);
                        }
                        break;
                    case 701:
                        msgInfo = JsonHelper.toObject(msgObject, FriendMsgInfo.class);
                        // The wire type 701 is swapped for the adapter's incoming view type before
                        // the message is stored or shown.
                        if(msgInfo.getMsgType() == 701){
                            msgInfo.setMsgType(ChatRecyclerAdapter.FROM_EMOTION_USER_MSG);
                        }
                        // A 10-digit sendDt is treated as seconds and scaled to milliseconds, for
                        // example "1700000000" becomes "1700000000000". Other lengths are kept as
                        // they are.
                        if(msgInfo.getSendDt().length() == 10){
                            msgInfo.setSendDt((DateFormatUtil.toLong(msgInfo.getSendDt()) * 1000) + "");
                        }
                        // seqId is a string join of the time and the sender id, for example
                        // "1700000000000" and 42 give "170000000000042".
                        msgInfo.setSeqId(msgInfo.getSendDt() + msgInfo.getSendId());
                        msgInfo.setMeUserId(AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
                        // A message is stored in the message table and passed to listeners only in
                        // this branch, after the friend lookup. Sender 1001 and messages that
                        // already carry an avatar only update the conversation summary.
                        if(TextUtils.isEmpty(msgInfo.getFriendAvatar())){
                            Logger.log(0,"没有头像："+msgInfo.getFriendAvatar());
                            if(msgInfo.getSendId() != 1001){
                                // The callback can run at once from the database or later from the
                                // network. If the network lookup fails, the message is never
                                // saved.
                                getFriendFromDb(msgInfo.getSendId(), new OnGetFriendListener() {
                                    @Override
                                    public void onGetFriend(Friend friend) {
                                        msgInfo.setFriendAvatar(friend.getAvatar());
                                        msgInfo.setFriendNickname(friend.getNickname());
                                        msgInfo.setFriendGender(friend.getGender());
                                        saveMsgToDb(msgInfo, false);
                                        updateLastMessage(msgInfo);
                                        callbackReceiveMessage(msgInfo, false);
                                    }
                                });
                            } else {
                                updateLastMessage(msgInfo);
                            }
                        }else{
                            Logger.log(0,"有头像："+msgInfo.getFriendAvatar());
                            updateLastMessage(msgInfo);
                        }
                        break;
                }
                break;
            case PackConstant.CLIENT_USER_PACK_MSG_SEND_RES:  //发送消息的结果
                dObject = jsonObject.getJSONObject("d");
                final String serverMsgId = dObject.getString("msgid");
                // Only a pending message whose type is TO_EMOTION_USER_MSG is confirmed, because
                // that is the only type this check accepts.
                final int result = jsonObject.getInt("result");
                // Only a pending message of type 7011 with result 0 is confirmed: it gets the server
                // msgid and state 1, then is stored as sent. A failed one is left unconfirmed.
                if (result == 0 && mMsgInfo != null && mMsgInfo.getMsgType() == ChatRecyclerAdapter.TO_EMOTION_USER_MSG) {
                    mMsgInfo.setIsRead(0);
                    mMsgInfo.setMsgId(serverMsgId);
                    mMsgInfo.setMsgState(1);
                    // The friend fields are set after saveMsgToDb but before updateLastMessage and
                    // the listeners, so only the last two receive them.
                    getFriendFromDb(mMsgInfo.getReceiveId(), new OnGetFriendListener() {
                        @Override
                        public void onGetFriend(Friend friend) {
                            saveMsgToDb(mMsgInfo, true);
                            mMsgInfo.setFriendAvatar(friend.getAvatar());
                            mMsgInfo.setFriendNickname(friend.getNickname());
                            mMsgInfo.setFriendGender(friend.getGender());
                            updateLastMessage(mMsgInfo);
                            callbackReceiveMessage(mMsgInfo, true);
                        }
                    });
                }
                break;
            case PackConstant.CLIENT_USER_PACK_MSG_OFFLINE_RES:  //离线消息
                // In this response d is an array of packets, not the object used by the other ids.
                JSONArray msgArray = jsonObject.getJSONArray("d");
                Logger.log(0,"收到他人离线消息："+ msgArray.toString());
                Logger.log(0,"长度为："+ msgArray.length());
                if(msgArray.length() == 0){
                    break;
                }
                // Walks the array from the last element to the first, so elements are processed in
                // reverse of the order the server sent them.
                for (int i = msgArray.length()-1; i>=0; i--){
                    // Each element is a string holding a whole packet with its own d.sc, which is
                    // parsed twice just like a live message.
                    JSONObject offlinePacket = new JSONObject(msgArray.getString(i));
                    JSONObject offlineDObject = offlinePacket.getJSONObject("d");
                    JSONObject offlineMsgObject = new JSONObject(offlineDObject.getString("sc"));
                    int offlineMsgType = offlineMsgObject.getInt("msg_type");
                    final FriendMsgInfo offlineMsgInfo;
                    switch (offlineMsgType){
                        case 401:
                            offlineMsgInfo = JsonHelper.toObject(offlineMsgObject, FriendMsgInfo.class);
                            Logger.log(0,"收到他人添加好友的消息："+offlineMsgInfo.toString());
                            if (TextUtils.equals("同意",offlineMsgInfo.getContent())) { //判断内容是否为”同意“
                                final Message message = new Message() ;
                                message.what = 7;
                                MessageSender.sendMessage(message);
                                Logger.log(1,"发送msg"+message.what);
                            } else {

                                // Unlike the live path, no what=8 Message is sent here; only the
                                // listeners are told.
                                callbackAddFriend(offlineMsgInfo);
                                callbackFriend(offlineMsgInfo);
                            }
                            break;
                        case 701:
                            offlineMsgInfo = JsonHelper.toObject(offlineMsgObject, FriendMsgInfo.class);
                            if(offlineMsgInfo.getMsgType() == 701){
                                offlineMsgInfo.setMsgType(ChatRecyclerAdapter.FROM_EMOTION_USER_MSG);
                            }
                            if(offlineMsgInfo.getSendDt().length() == 10){
                                offlineMsgInfo.setSendDt((DateFormatUtil.toLong(offlineMsgInfo.getSendDt()) * 1000) + "");
                            }
                            offlineMsgInfo.setSeqId(offlineMsgInfo.getSendDt() + offlineMsgInfo.getSendId());
                            offlineMsgInfo.setMeUserId(AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
                            // Unlike the live path, the lookup runs for every sender, 1001
                            // included. Listeners are also notified before the message is saved.
                            if(TextUtils.isEmpty(offlineMsgInfo.getFriendAvatar())){
                                getFriendFromDb(offlineMsgInfo.getSendId(), new OnGetFriendListener() {
                                    @Override
                                    public void onGetFriend(Friend friend) {
                                        offlineMsgInfo.setFriendAvatar(friend.getAvatar());
                                        offlineMsgInfo.setFriendNickname(friend.getNickname());
                                        offlineMsgInfo.setFriendGender(friend.getGender());
                                        callbackReceiveMessage(offlineMsgInfo, false);
                                        saveMsgToDb(offlineMsgInfo, false);
                                        updateLastMessage(offlineMsgInfo);
                                    }
                                });
                            }else{
                                updateLastMessage(offlineMsgInfo);
                            }
                            break;
                    }
                }
        }
    }

    /**
     * Hands the first Friend row matching the user id to the listener, or falls back to the
     * network. The listener is called at most once, and never when the network request fails.
     */
    public void getFriendFromDb(final int friendUserId, final OnGetFriendListener listener) {
        FriendDao friendDao = DBHelper.getDaoSession().getFriendDao();
        List<Friend> friends = friendDao.queryBuilder()
                .where(FriendDao.Properties.UserId.eq(friendUserId))
                .build().list();
        if (friends != null && friends.size() > 0) {
            listener.onGetFriend(friends.get(0));
        } else {
            getFriendInfoFromNet(friendUserId, listener);
        }
    }

    private void getFriendInfoFromNet(int friendUserId, final OnGetFriendListener listener) {
        UserDetailRequester requester = new UserDetailRequester(new OnResultListener<UserDetailInfo>() {
            @Override
            public void onResult(BaseResult baseResult, UserDetailInfo userDetailInfo) {
                // A null result or a result code other than 0 drops the request without calling
                // the listener.
                if (baseResult != null && baseResult.getResult() == 0) {
                    Friend friend = EntityConvertUtils.userDetailInfo2Friend(userDetailInfo);
                    listener.onGetFriend(friend);
                }
            }
        });
        requester.fromUserId = friendUserId;
        requester.doPost();
    }

    /**
     * insertOrReplace overwrites any existing row with the same key, so storing a message twice
     * does not create a duplicate.
     */
    private void saveMsgToDb(FriendMsgInfo msgInfo, boolean isSend) {
        MessageDao messageDao = DBHelper.getDaoSession().getMessageDao();
        com.dravibex.pipihappy.db.Message message = EntityConvertUtils.friendMsgInfo2Message(msgInfo, isSend);
        messageDao.insertOrReplace(message);
    }

    /**
     * Keys the conversation summary by the other party. For example, if the current user 5 sends
     * to 9 the key is 9, and if 9 sends to 5 the key is still 9.
     */
    public void updateLastMessage(FriendMsgInfo msgInfo) {
        final LastMessage lastMessage = new LastMessage();
        boolean isSend = false;
        if (msgInfo.getSendId() == AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId()) { // 收到自己发的消息
            isSend = true;
            lastMessage.setUserId(msgInfo.getReceiveId());
        } else {  //收到别人发的消息
            lastMessage.setUserId(msgInfo.getSendId());
        }
        lastMessage.setAvatar(msgInfo.getFriendAvatar());
        lastMessage.setNickname(msgInfo.getFriendNickname());
        lastMessage.setMsgType(msgInfo.getMsgType());
        lastMessage.setMsgId(msgInfo.getMsgId());
        lastMessage.setContent(msgInfo.getContent());
        lastMessage.setSendDt(msgInfo.getSendDt());
        lastMessage.setMsgState(msgInfo.getMsgState());
        lastMessage.setMeUserId(AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());

        saveLastMessageToDB(lastMessage, isSend);
    }

    private void saveLastMessageToDB(LastMessage lastMessage, boolean isSend) {
        // Id 0 means no other party could be found, so the summary is dropped.
        if (lastMessage.getUserId() == 0) {  //无效数据
            return;
        }
        LastMessageDao lastMessageDao = DBHelper.getDaoSession().getLastMessageDao();
        // For the open conversation the row is written with the unread count already set on the
        // new object, so no increment is made.
        if (lastMessage.getUserId() == mChatingUserId) {   //正在聊天
            lastMessageDao.insertOrReplace(lastMessage);
        } else {
            List<LastMessage> lastMessages = lastMessageDao.queryBuilder()
                    .where(LastMessageDao.Properties.UserId.eq(lastMessage.getUserId())).list();
            // A message sent by the current user keeps the stored unread count, and a message from
            // someone else adds one, for example 3 becomes 4. A new row starts at 0 for a sent
            // message and 1 for a received one.
            if (lastMessages != null && lastMessages.size() > 0) {  //数据库存在聊天数据
                LastMessage oldLastMessage = lastMessages.get(0);
                if (isSend) {  //自己发送
                    lastMessage.setUnreadNum(oldLastMessage.getUnreadNum());
                } else {  //他人发送
                    lastMessage.setUnreadNum(oldLastMessage.getUnreadNum() + 1);
                }
            } else {  //数据库未存在聊天数据
                lastMessage.setUnreadNum(isSend ? 0 : 1);
            }
            lastMessageDao.insertOrReplace(lastMessage);
        }
    }

    /**
     * Inserts the welcome row for user 1001 once per user, tracked by a preference key that ends
     * with the user id. It then returns the current user's rows, newest sendDt first.
     */
    public List<LastMessage> getLastMessage() {
        int userId = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId();
        LastMessageDao lastMessageDao = DBHelper.getDaoSession().getLastMessageDao();
        //添加系统消息
        boolean hasSystemMessage = AppPreference.getBooleanValue("key_add_system_message"+userId, false);
        if(!hasSystemMessage){
            LastMessage lastMessage = new LastMessage();
            lastMessage.setUserId(1001);
            lastMessage.setNickname("皮皮虾");
            lastMessage.setContent("欢迎来到皮一下，很开心的世界。");
            lastMessage.setSendDt(System.currentTimeMillis()+"");
            lastMessage.setUnreadNum(0);
            lastMessage.setMeUserId(userId);
            lastMessageDao.insertOrReplace(lastMessage);
            AppPreference.setBooleanValue("key_add_system_message"+userId, true);
        }

        return lastMessageDao.queryBuilder().where(LastMessageDao.Properties.MeUserId.eq(userId))
                .orderDesc(LastMessageDao.Properties.SendDt).list();
    }

    /**
     * Sets the count to zero on the caller's object and writes the whole row back.
     */
    public void cleanUnreadMessage(LastMessage lastMessage) {
        lastMessage.setUnreadNum(0);
        LastMessageDao lastMessageDao = DBHelper.getDaoSession().getLastMessageDao();
        lastMessageDao.insertOrReplace(lastMessage);
    }

    /**
     * Returns every stored message whose SessionId equals the friend's id, with no explicit sort
     * order.
     */
    public List<com.dravibex.pipihappy.db.Message> getMessage(int friendUserId) {
        MessageDao messageDao = DBHelper.getDaoSession().getMessageDao();
        return messageDao.queryBuilder().where(MessageDao.Properties.SessionId.eq(friendUserId)).list();
    }

    /**
     * The loop uses a for-each over an ArrayList, so a listener must not add or remove listeners
     * while it is being called back, or a ConcurrentModificationException is thrown.
     */
    private void callbackReceiveMessage(FriendMsgInfo msgInfo, boolean isSend) {
        if (mOnChatEventListeners == null || mOnChatEventListeners.size() == 0)
            return;
        for (OnChatEventListener listener : mOnChatEventListeners) {
            listener.onReceiveMessage(msgInfo, isSend);
        }
    }

    /**
     * No duplicate check is made, so a listener added twice is called twice per event.
     */
    public void addChatEventListener(OnChatEventListener listener) {
        if (mOnChatEventListeners != null)
            mOnChatEventListeners.add(listener);
    }

    public void removeChatEventListener(OnChatEventListener listener) {
        if (mOnChatEventListeners != null)
            mOnChatEventListeners.remove(listener);
    }

    private void callbackAddFriend(FriendMsgInfo msgInfo) {
        if (mOnAddFriendListeners == null || mOnAddFriendListeners.size() == 0)
            return;
        for (OnAddFriendListener listener : mOnAddFriendListeners) {
            listener.onAddFriend(msgInfo);
        }
    }

    public void addOnAddFriendListener(OnAddFriendListener listener) {
        if (mOnAddFriendListeners != null)
            mOnAddFriendListeners.add(listener);
    }

    public void removeOnAddFriendListener(OnAddFriendListener listener) {
        if (mOnAddFriendListeners != null)
            mOnAddFriendListeners.remove(listener);
    }

    private void callbackFriend(FriendMsgInfo msgInfo) {
        if (mOnFriendListeners == null || mOnFriendListeners.size() == 0)
            return;
        for (OnFriendListener listener : mOnFriendListeners) {
            listener.onFriend(msgInfo);
        }
    }

    public void addOnFriendListener(OnFriendListener listener) {
        if (mOnFriendListeners != null)
            mOnFriendListeners.add(listener);
    }

    public void removeOnFriendListener(OnFriendListener listener) {
        if (mOnFriendListeners != null)
            mOnFriendListeners.remove(listener);
    }

    public int getChatingUserId() {
        return mChatingUserId;
    }

    public void setChatingUserId(int userId) {
        mChatingUserId = userId;
    }

    /**
     * isSend is true for a server-confirmed message sent by the current user and false for a
     * received one.
     */
    public static interface OnChatEventListener {
        void onReceiveMessage(FriendMsgInfo friendMsgInfo, boolean isSend);
    }

    public static interface OnAddFriendListener {
        void onAddFriend(FriendMsgInfo friendMsgInfo);
    }

    public static interface OnFriendListener {
        void onFriend(FriendMsgInfo friendMsgInfo);
    }

    /**
     * onGetFriend may run straight away from the database or later from the network response.
     */
    public static interface OnGetFriendListener {
        void onGetFriend(final Friend friend);
    }

    public void setOnClearAddFriendListener(OnClearAddFriendListener listener){
        mOnClearAddFriendListener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void callClearAddFriend(int userId) {
        if (mOnClearAddFriendListener != null) {
            mOnClearAddFriendListener.onClearAddFriend(userId);
        }
    }

    public static interface OnClearAddFriendListener{
        void onClearAddFriend(int userId);
    }

    /**
     * No null check is made here, so this relies on onManagerCreate having run.
     */
    public void addOnClearMessageListener(OnClearMessageListener listener) {
        mOnClearMessageListeners.add(listener);
    }

    public void callClearMessage(int userId) {
        if (mOnClearMessageListeners == null || mOnClearMessageListeners.size() == 0)
            return;
        for (OnClearMessageListener listener : mOnClearMessageListeners) {
            listener.onClearMessage(userId);
        }
    }

    public static interface OnClearMessageListener{
        void onClearMessage(int userId);
    }

    /**
     * Replaces the single stored listener, exactly as setOnClearFriendListener does.
     */
    public void addOnClearFriendListener(OnClearFriendListener listener) {
        mOnClearFriendListener = listener;
    }

    public void setOnClearFriendListener(OnClearFriendListener listener) {
        mOnClearFriendListener = listener;
    }

    public void callClearFriend(int userId) {
        if (mOnClearFriendListener != null) {
            mOnClearFriendListener.onClearFriend(userId);
        }
    }

    public static interface OnClearFriendListener{
        void onClearFriend(int userId);
    }
}
