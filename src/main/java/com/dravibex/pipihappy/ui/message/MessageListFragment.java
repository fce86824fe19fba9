/*
 * Shows the recent-conversation list backed by ChatManager and keeps it current. A chat event
 * listener turns every sent or received message into a LastMessage and hands it to the adapter,
 * which moves that conversation to the top. Tapping a row clears its unread count and then opens
 * ChatActivity for that user. The inflated view is cached, so setup and listener registration run
 * once per fragment instance, and onDestroy unregisters the listener.
 */
package com.dravibex.pipihappy.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.chat.FriendMsgInfo;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.db.LastMessage;
import com.dravibex.pipihappy.ui.BaseFragment;
import com.dravibex.pipihappy.ui.OnItemClickListener;
import com.dravibex.pipihappy.utils.EntityConvertUtils;

import java.util.List;

public class MessageListFragment extends BaseFragment {

    @FindViewById(R.id.fragment_message_list_data_rv) RecyclerView mDataRv;

    private LastMessageAdapter mLastMessageAdapter;
    private ChatManager mChatManager;
    private View mContainerView;
    private ChatManager.OnChatEventListener mChatEventListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reused on later calls, so the adapter and listeners are not created twice when the view
        // is requested again.
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fragment_message_list, container, false);
            ViewInjecter.inject(this, mContainerView);
            initData();
            listenLastMessageAdapter();
        }
        return mContainerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener lives as long as the fragment instance, like the view kept above.
        AppApplication.getInstance().getManager(ChatManager.class).removeChatEventListener(mChatEventListener);
    }

    private void initData() {
        mChatManager = AppApplication.getInstance().getManager(ChatManager.class);
        List<LastMessage> lastMessages = mChatManager.getLastMessage();
        // The adapter works on the list returned by getLastMessage, and changeData inserts into
        // and removes from that list.
        mLastMessageAdapter = new LastMessageAdapter(lastMessages);
        mDataRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDataRv.setAdapter(mLastMessageAdapter);

        // Runs after the adapter exists, since the listener calls mLastMessageAdapter.changeData.
        listenMessage();
    }

    /**
     * 监听聊天消息
     */
    private void listenMessage() {
        // Kept in a field so onDestroy can remove this same instance.
        mChatEventListener = new ChatManager.OnChatEventListener() {
            @Override
            public void onReceiveMessage(FriendMsgInfo msgInfo, boolean isSend) {
                // friendId is always the other party: the receiver for our own sent messages, the
                // sender for incoming ones. The third argument is our own id.
                int friendId;
                if (isSend) {
                    friendId = msgInfo.getReceiveId();
                } else {
                    friendId = msgInfo.getSendId();
                }
                LastMessage lastMessage = EntityConvertUtils.friendMsgInfo2LastMessage(msgInfo,
                        friendId, isSend ? msgInfo.getSendId() : msgInfo.getReceiveId());
                // Passing the open chat's user id keeps messages in that conversation from raising
                // its unread count.
                mLastMessageAdapter.changeData(lastMessage, mChatManager.getChatingUserId());
            }
        };
        mChatManager.addChatEventListener(mChatEventListener);
    }

    /**
     * 监听MessageAdapter
     */
    private void listenLastMessageAdapter() {
        mLastMessageAdapter.setOnItemClickListener(new OnItemClickListener<LastMessage>() {
            @Override
            public void onItemClick(LastMessage last, int position) {
                if (last.getUnreadNum() != 0) {
                    // Called with the count before the next line sets it to zero, so these two
                    // steps must stay in this order.
                    mChatManager.callClearMessage(last.getUnreadNum());
                    last.setUnreadNum(0);
                    // Runs the adapter update again with the zeroed entry, which moves that row to
                    // index 0.
                    mLastMessageAdapter.changeData(last, mChatManager.getChatingUserId());
                    // Hands the entry to ChatManager after its count has been zeroed.
                    mChatManager.cleanUnreadMessage(last);
                }

                // Opens the chat on every tap, whether or not there were unread messages.
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra(ChatActivity.KEY_FRIEND_USER_ID, last.getUserId());
                intent.putExtra(ChatActivity.KEY_FRIEND_USER_NICKNAME, last.getNickname());
                startActivity(intent);
            }
        });
    }
}
