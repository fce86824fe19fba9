/*
 * Shows the current user's friends sorted by the pinyin initial of their nickname. A new-friends
 * header row sits at adapter position 0, a letter sidebar jumps to a section, and a search box
 * filters the friends already loaded. Friends arrive in pages: a pull refresh or message 7
 * restarts at offset 0, and load-more continues from mLimitBegin. Each response is converted to
 * LocalFriendInfo, merged and re-sorted. The unread friend-request count is read from
 * AppPreference after a delay, raised by ChatManager's add-friend callback and cleared when the
 * header is opened. The message and listener registered in initView are removed in onDestroy.
 */
package com.dravibex.pipihappy.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dravibex.library.util.handler.AppHandlerProxy;
import com.dravibex.library.util.handler.MessageHandler;
import com.dravibex.library.util.log.Logger;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppPreference;
import com.dravibex.pipihappy.core.entity.chat.FriendMsgInfo;
import com.dravibex.pipihappy.core.entity.friend.FriendsInfo;
import com.dravibex.pipihappy.core.entity.friend.LocalFriendInfo;
import com.dravibex.pipihappy.core.entity.user.UserInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.friend.FriendsListRequester;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.ui.BaseFragment;
import com.dravibex.pipihappy.ui.OnItemClickListener;
import com.dravibex.pipihappy.utils.pinyin.PinyinComparatorFriends;
import com.dravibex.pipihappy.utils.pinyin.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友列表
 */
public class FriendsListFragment extends BaseFragment {
    @FindViewById(R.id.fragment_friends_list_stl)
    SwipeToLoadLayout mSwipeToLoadLayout;
    @FindViewById(R.id.fragment_friends_list_cet)
    ClearEditText mSearchCet;
    @FindViewById(R.id.swipe_target)
    RecyclerView mDataRv;
    /**
     * Kept as a field so the sidebar can scroll it with scrollToPositionWithOffset.
     */
    LinearLayoutManager mLinearLayoutManager;
    @FindViewById(R.id.fragment_friends_list_sidebar)
    LetterView mLetterView;
    @FindViewById(R.id.fragment_friends_list_dialog_tv)
    TextView mDialogTv;
    private View mContainerView;
    private FriendsListRecyclerAdapter mListAdapter;
    private PinyinComparatorFriends pinyinComparatorFriends;
    /**
     * Holds every loaded friend in sorted order; searches always filter this full list, not the
     * last filtered result.
     */
    private List<LocalFriendInfo> mLocalFriendInfoList = new ArrayList<>();
    /**
     * Offset of the next page; it equals the number of friends received since the last reset to 0.
     */
    private int mLimitBegin = 0;
    /**
     * Every request asks for at most 100 friends starting at mLimitBegin. A refresh resets
     * mLimitBegin, and each response moves it forward by the friends received, so load-more asks
     * for the next page.
     */
    private int mLimitNum = 100;
    private UserInfo mUserInfo;
    // 未读的好友请求数量
    private int notReadNewFriend = 0;
    ChatManager mChatManager;
    /**
     * Kept so onDestroy can remove the same listener instance from ChatManager.
     */
    private ChatManager.OnAddFriendListener mOnAddFriendListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls, so injection and initView, with
        // their registrations, run only once per fragment instance.
        if (null == mContainerView) {
            mContainerView = inflater.inflate(R.layout.fragment_friends_list, container, false);
            ViewInjecter.inject(this, mContainerView);
            initView();
        }
        return mContainerView;
    }

    private void initView() {
        // mUserInfo must be set first, because the preference key and every page request use its
        // user id.
        mUserInfo = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo();
        registerHandler();
        mChatManager = AppApplication.getInstance().getManager(ChatManager.class);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(mLinearLayoutManager);
        mListAdapter = new FriendsListRecyclerAdapter(getContext(), new ArrayList<LocalFriendInfo>());
        mDataRv.setAdapter(mListAdapter);
        initListener();
        listenSwipeToLoadLayout();
        initAddFriendListener();

        mSwipeToLoadLayout.setRefreshing(true);

        // The header shows 0 until the delayed load below replaces it.
        mListAdapter.setNewFriendNum(notReadNewFriend);

        loadNewFriendNumDelayed();
    }

    /**
     * After 500 ms, reads this user's stored count under "key_friend_list_red_point_num" followed
     * by the user id and clamps a negative value to 0. The stored value replaces any count raised
     * by add-friend events before then.
     */
    private void loadNewFriendNumDelayed() {
        AppHandlerProxy.postDelayed(new Runnable() {
            @Override
            public void run() {
                notReadNewFriend = AppPreference.getIntValue("key_friend_list_red_point_num" + mUserInfo.getUserId(), 0);
                if (notReadNewFriend < 0) {
                    notReadNewFriend = 0;
                }
                mListAdapter.setNewFriendNum(notReadNewFriend);
            }
        }, 500);
    }

    private void initAddFriendListener() {
        mChatManager.addOnAddFriendListener(mOnAddFriendListener = new ChatManager.OnAddFriendListener() {
            @Override
            public void onAddFriend(FriendMsgInfo msgInfo) {
                Logger.log(1, "监听到了" + msgInfo.toString());
                notReadNewFriend = notReadNewFriend + 1;
                mListAdapter.setNewFriendNum(notReadNewFriend);
            }
        });
    }

    private void initData(List<FriendsInfo> friendsInfoList) {
        // A response for offset 0 replaces the whole list. Load-more results are appended to the
        // existing data.
        mLetterView.setTextView(mDialogTv);
        // A null list leaves both the data and the offset unchanged.
        if (null != friendsInfoList) {
            if (mLimitBegin == 0) {
                mLocalFriendInfoList = filledData(friendsInfoList);
            } else {
                mLocalFriendInfoList.addAll(filledData(friendsInfoList));
            }
            // For example, a first page of 100 moves it from 0 to 100, so load-more asks from 100;
            // a next page of 37 moves it to 137.
            mLimitBegin += friendsInfoList.size();
            // 根据a-z进行排序源数据
            pinyinComparatorFriends = new PinyinComparatorFriends();
            // The whole merged list is re-sorted, so appended friends move into their letter
            // groups.
            Collections.sort(mLocalFriendInfoList, pinyinComparatorFriends);
            mListAdapter.setData(mLocalFriendInfoList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void listenSwipeToLoadLayout() {
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset makes the response replace the list instead of appending to
                // it.
                mLimitBegin = 0;
                reqFriendsList();
            }
        });
        mSwipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Leaves mLimitBegin as is, so the request continues after the friends already
                // loaded.
                reqFriendsList();
            }
        });
    }

    /** 获取列表 */
    private void reqFriendsList() {
        FriendsListRequester requester = new FriendsListRequester(new OnResultListener<List<FriendsInfo>>() {


            @Override
            public void onResult(BaseResult baseResult, List<FriendsInfo> friendsInfoList) {
                // Both loading indicators are stopped whatever the result, before the data is
                // applied.
                if (mSwipeToLoadLayout.isRefreshing()) {
                    mSwipeToLoadLayout.setRefreshing(false);
                }
                if (mSwipeToLoadLayout.isLoadingMore()) {
                    mSwipeToLoadLayout.setLoadingMore(false);
                }
                initData(friendsInfoList);
            }
        });
        requester.userId = mUserInfo.getUserId();
        requester.filterType = FriendsListRequester.FILTERTYPE_FRIENDS;
        requester.keywords = 0;
        requester.limitBegin = mLimitBegin;
        requester.limitNum = mLimitNum;
        requester.doPost();
    }

    private void initListener() {
        // 设置字母栏被触摸时的监听器
        mLetterView.setOnTouchingLetterChangedListener(new LetterView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String letter) {
                // The adapter gives the first content index for the letter, or -1 when no friend
                // has it, and then the list does not move.
                int position = mListAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    // The list index is shifted by the new-friends header row.
                    mLinearLayoutManager.scrollToPositionWithOffset(position + 1, 0);
                }
            }
        });
        mListAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the header: the current unread count is passed to both ChatManager
                // clear calls before being reset locally, then NewFriendListActivity opens.
                if (position == 0) {
                    mChatManager.callClearFriend(notReadNewFriend);
                    mChatManager.callClearAddFriend(notReadNewFriend);
                    notReadNewFriend = 0;
                    mListAdapter.setNewFriendNum(notReadNewFriend);
                    startActivity(NewFriendListActivity.class);
                } else {
                    // Other rows map to content index position - 1 and open a chat carrying that
                    // friend's id and nickname.
                    LocalFriendInfo localFriendInfo = mListAdapter.getContentItem(position - 1);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra(ChatActivity.KEY_FRIEND_USER_ID, localFriendInfo.getUserId());
                    intent.putExtra(ChatActivity.KEY_FRIEND_USER_NICKNAME, localFriendInfo.getNickname());
                    startActivity(intent);
                }
            }
        });
        mSearchCet.addTextChangedListener(searchTextWatcher);
    }

    /**
     * 将后台的数据放到LocalFriendInfo 并转化为拼音首字母
     */
    private List<LocalFriendInfo> filledData(List<FriendsInfo> dataList) {
        List<LocalFriendInfo> localFriendInfoList = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            LocalFriendInfo localFriendInfo = new LocalFriendInfo();
            localFriendInfo.setUserId(dataList.get(i).getFriendId());
            localFriendInfo.setNickname(dataList.get(i).getFriendNickname());
            localFriendInfo.setAvatar(dataList.get(i).getFriendAvatar());
            // 汉字转换成拼音
            String pinyin;
            // An empty nickname gets "#". Otherwise the upper-cased first pinyin character is the
            // section letter when it is A to Z, and anything else, such as a digit, becomes "#".
            if (!dataList.get(i).getFriendNickname().isEmpty()) {
                pinyin = PinyinUtil.getPingYin(dataList.get(i).getFriendNickname());
            } else {
                pinyin = "#";
            }
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                localFriendInfo.setNicknameLetter(sortString);
            } else {
                localFriendInfo.setNicknameLetter("#");
            }
            localFriendInfoList.add(localFriendInfo);
        }
        return localFriendInfoList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新RecyclerView
     */
    private void filterData(String filterStr) {
        List<LocalFriendInfo> filteredList = new ArrayList<>();

        // An empty query shows the whole list. Otherwise a friend matches when the nickname
        // contains the query, or when its initials from getFirstSpell start with it as returned,
        // lower-cased or upper-cased; the query itself is never case-changed.
        if (TextUtils.isEmpty(filterStr)) {
            // This is the same list object, so the sort below reorders mLocalFriendInfoList in
            // place.
            filteredList = mLocalFriendInfoList;
        } else {
            for (LocalFriendInfo localFriendInfo : mLocalFriendInfoList) {
                String name = localFriendInfo.getNickname();
                if (name.indexOf(filterStr) != -1 || PinyinUtil.getFirstSpell(name).startsWith(filterStr)
                        || PinyinUtil.getFirstSpell(name).toLowerCase().startsWith(filterStr)
                        || PinyinUtil.getFirstSpell(name).toUpperCase().startsWith(filterStr)) {
                    filteredList.add(localFriendInfo);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filteredList, pinyinComparatorFriends);
        // The filtered list is not stored; the next query or response starts again from
        // mLocalFriendInfoList.
        mListAdapter.setData(filteredList);
    }

    /** 搜索框的监听 */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // 当输入框里面的值发生变化时候去过滤列表
            filterData(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /** 注册刷新消息监听 */
    private void registerHandler() {
        // Registration happens in initView, once per fragment instance, and is balanced by
        // unregistMessage in onDestroy, as is the add-friend listener.
        mHandler.registMessage(7);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in initView; mChatManager is still null if the view was
        // never created.
        mHandler.unregistMessage(7);
        if (null != mChatManager) {
            mChatManager.removeOnAddFriendListener(mOnAddFriendListener);
        }
    }

    /**
     * Only message 7 is handled: it resets the offset and reloads the first page, which then
     * replaces the list. FriendInfoActivity posts it after a successful delete.
     */
    MessageHandler mHandler = new MessageHandler(new MessageHandler.HandlerMessageListener() {
        @Override
        public void handleMessage(Message msg) {
            Logger.log(1, "接收到的msg" + msg.what);
            switch (msg.what) {
                case 7:
                    Logger.log(1, "msg" + msg.what);
                    mLimitBegin = 0;
                    reqFriendsList();
                    break;
            }
        }
    });
}
