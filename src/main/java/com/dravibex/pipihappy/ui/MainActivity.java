package com.dravibex.pipihappy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppPreference;
import com.dravibex.pipihappy.core.entity.chat.FriendMsgInfo;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.db.LastMessage;
import com.dravibex.pipihappy.ui.home.PiFragment;
import com.dravibex.pipihappy.ui.me.EditDataActivity;
import com.dravibex.pipihappy.ui.message.FriendsListFragment;
import com.dravibex.pipihappy.ui.message.MessageListFragment;
import com.dravibex.pipihappy.ui.message.SearchFriendActivity;
import com.dravibex.pipihappy.view.MainTabItem;

/**
 * 主界面（启动页）：没有已登录的用户时转到登录页；否则是游戏、消息、好友三个标签页和“我”，
 * 消息标签显示未读消息数，好友标签显示未读的好友请求数
 */
public class MainActivity extends BaseActivity implements ChatManager.OnChatEventListener, ChatManager.OnFriendListener,
        ChatManager.OnClearMessageListener, ChatManager.OnClearFriendListener {

    @FindViewById(R.id.activity_main_tab_message)
    MainTabItem mMessageTab;
    @FindViewById(R.id.activity_main_tab_friends)
    MainTabItem mFriendsTab;

    private final Fragment[] mFragments = {new PiFragment(), new MessageListFragment(), new FriendsListFragment()};
    private ChatManager mChatManager;
    private int mUserId;
    private int mUnreadMessageNum;
    private int mNewFriendNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChatManager = AppApplication.getInstance().getManager(ChatManager.class);
        mUserId = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId();
        if (mUserId == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        ViewInjecter.inject(this);

        // 未读消息数从本地会话的未读数算起，好友请求数从 FriendsListFragment 也读的配置算起
        for (LastMessage lastMessage : mChatManager.getLastMessage()) {
            mUnreadMessageNum += lastMessage.getUnreadNum();
        }
        mNewFriendNum = AppPreference.getIntValue("key_friend_list_red_point_num" + mUserId, 0);
        mMessageTab.setRedPointNum(mUnreadMessageNum);
        mFriendsTab.setRedPointNum(mNewFriendNum);
        mChatManager.addChatEventListener(this);
        mChatManager.addOnFriendListener(this);
        mChatManager.addOnClearMessageListener(this);
        mChatManager.setOnClearFriendListener(this);
        showFragment(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在后台时被踢下线，回到前台再提示
        if (AppPreference.getBooleanValue("key_kick_off", false)) {
            AppPreference.setBooleanValue("key_kick_off", false);
            startActivity(new Intent(this, KickOffActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mChatManager.removeChatEventListener(this);
        mChatManager.removeOnFriendListener(this);
    }

    @OnClick({R.id.activity_main_tab_pi, R.id.activity_main_tab_message, R.id.activity_main_tab_friends,
            R.id.activity_main_tab_me, R.id.activity_main_search_friend_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_main_tab_pi:
                showFragment(0);
                break;
            case R.id.activity_main_tab_message:
                showFragment(1);
                break;
            case R.id.activity_main_tab_friends:
                showFragment(2);
                break;
            case R.id.activity_main_tab_me:
                startActivity(new Intent(this, EditDataActivity.class));
                break;
            case R.id.activity_main_search_friend_btn:
                startActivity(new Intent(this, SearchFriendActivity.class));
                break;
        }
    }

    /**
     * 显示第 index 个标签页，第一次显示时才添加，其余隐藏
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                if (mFragments[i].isAdded()) {
                    transaction.show(mFragments[i]);
                } else {
                    transaction.add(R.id.activity_main_content_fl, mFragments[i]);
                }
            } else if (mFragments[i].isAdded()) {
                transaction.hide(mFragments[i]);
            }
        }
        transaction.commitNow();
    }

    @Override
    public void onReceiveMessage(FriendMsgInfo friendMsgInfo, boolean isSend) {
        // 正在聊天的对方发来的消息不计未读（与 ChatManager 保存会话时一致）
        if (!isSend && friendMsgInfo.getSendId() != mChatManager.getChatingUserId()) {
            mMessageTab.setRedPointNum(++mUnreadMessageNum);
        }
    }

    /**
     * 参数是会话被清掉的未读数（MessageListFragment 传入）
     */
    @Override
    public void onClearMessage(int unreadNum) {
        mUnreadMessageNum -= unreadNum;
        mMessageTab.setRedPointNum(mUnreadMessageNum);
    }

    @Override
    public void onFriend(FriendMsgInfo friendMsgInfo) {
        setNewFriendNum(mNewFriendNum + 1);
    }

    @Override
    public void onClearFriend(int newFriendNum) {
        setNewFriendNum(0);
    }

    private void setNewFriendNum(int num) {
        mNewFriendNum = num;
        AppPreference.setIntValue("key_friend_list_red_point_num" + mUserId, num);
        mFriendsTab.setRedPointNum(num);
    }
}
