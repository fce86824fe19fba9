/*
 * Lists pending friend requests for the current user in pages, fetched with FriendsListRequester
 * under the new-friends filter. Pull-to-refresh resets the offset to 0, and load-more continues
 * from the current offset. Each response replaces or extends mFriendsInfoList, which is then
 * handed to the adapter. Accept and refuse buttons send an AddFriendRequester call with a type,
 * and a successful reply reloads the list from offset 0. An accepted request also posts a handler
 * message and sends the friend a chat message. Tapping a row opens FriendInfoActivity for that
 * friend id.
 */
package com.dravibex.pipihappy.ui.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dravibex.library.util.handler.MessageSender;
import com.dravibex.library.util.log.Logger;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.friend.FriendsInfo;
import com.dravibex.pipihappy.core.entity.user.UserInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.friend.AddFriendRequester;
import com.dravibex.pipihappy.core.http.requester.friend.FriendsListRequester;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.ui.BaseActivity;
import com.dravibex.pipihappy.ui.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友列表
 */

public class NewFriendListActivity extends BaseActivity {
    private NewFriendRecyclerAdapter mAdapter;
    ChatManager               mChatManager;
    @FindViewById(R.id.swipe_target)                       RecyclerView      mDataRv;//列表数据RecyclerView
    @FindViewById(R.id.activity_new_friend_stl)            SwipeToLoadLayout mSwipeToLoadLayout;
    private ProgressDialog mProgressDialog;
    private UserInfo       mUserInfo;//用户信息
    /**
     * Offset of the next page. It grows by the number of rows each response returns and resets to
     * 0 on refresh or after a successful accept or refuse.
     */
    private int            mLimitBegin = 0;
    private int            mLimitNum   = 100;//每页显示项数
    /**
     * The activity's own accumulated list. The adapter starts with a separate empty list and
     * receives this one on each response.
     */
    private List<FriendsInfo> mFriendsInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        ViewInjecter.inject(this);
        initView();
    }

    private void initView() {
        // Read once here; reqNewFriendList uses its user id for every page request.
        mUserInfo = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo();
        mChatManager = AppApplication.getInstance().getManager(ChatManager.class);
        // Created once and reused for every accept or refuse request.
        mProgressDialog = createProgressDialog(getString(R.string.committing_apply));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mDataRv.setLayoutManager(linearLayoutManager);
        mAdapter = new NewFriendRecyclerAdapter(this, new ArrayList<FriendsInfo>());
        mDataRv.setAdapter(mAdapter);
        initListener();
        listenSwipeToLoadLayout();
        // Set after both listeners are attached. Nothing else here calls reqNewFriendList at
        // startup, so the first page depends on this refresh state.
        mSwipeToLoadLayout.setRefreshing(true);
    }

    private void initListener() {
        mAdapter.setClickListenerAccept(new NewFriendRecyclerAdapter.OnClickListenerAccept() {
            @Override
            public void OnClick(View view, int position) {
                // Both buttons go through requestAgreeFriend and differ only in the type constant
                // they send.
                requestAgreeFriend(mAdapter.getItem(position).getFriendId(),AddFriendRequester.TYPE_AGREE_FRIEND);
            }
        });
        mAdapter.setClickListenerRefused(new NewFriendRecyclerAdapter.OnClickListenerRefused() {
            @Override
            public void OnClick(View view, int position) {
                requestAgreeFriend(mAdapter.getItem(position).getFriendId(),AddFriendRequester.TYPE_DELETE_FRIEND);
            }
        });
        mAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
               FriendsInfo friendsInfo = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(),FriendInfoActivity.class);
                // The extra key is a literal, so it must match the key that FriendInfoActivity
                // reads.
                intent.putExtra("user_id",friendsInfo.getFriendId());
                startActivity(intent);
            }
        });
    }
    private void listenSwipeToLoadLayout() {
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts from the first row. Load-more sends the current
                // mLimitBegin, which each response moves past the rows received.
                mLimitBegin = 0;
                reqNewFriendList();
            }
        });

        mSwipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                reqNewFriendList();
            }
        });
    }
    /**
     * 获取新朋友列表
     */
    private void reqNewFriendList() {
        FriendsListRequester requester = new FriendsListRequester(new OnResultListener<List<FriendsInfo>>() {
            @Override
            public void onResult(BaseResult baseResult, List<FriendsInfo> friendsInfoList) {
                // Stops whichever indicator is active, so one callback serves both refresh and
                // load-more.
                if (mSwipeToLoadLayout.isRefreshing()) {
                    mSwipeToLoadLayout.setRefreshing(false);
                }
                if (mSwipeToLoadLayout.isLoadingMore()) {
                    mSwipeToLoadLayout.setLoadingMore(false);
                }
                // A result for offset 0 replaces the list; a later page is appended to it.
                if (mLimitBegin == 0) {
                    mFriendsInfoList.clear();
                }
                // A null page leaves the offset unchanged. If the request was for offset 0, the
                // old rows are still cleared.
                if (friendsInfoList != null) {
                    mFriendsInfoList.addAll(friendsInfoList);
                    mLimitBegin += friendsInfoList.size();
                }
                mAdapter.setData(mFriendsInfoList);
                mAdapter.notifyDataSetChanged();
            }
        });
        requester.userId = mUserInfo.getUserId();
        requester.filterType = FriendsListRequester.FILTERTYPE_NEW_FRIENDS;
        requester.keywords = 0;
        requester.limitBegin = mLimitBegin;
        // limitNum is the offset plus the page size: offset 0 sends 100, and offset 100 sends 200.
        requester.limitNum = mLimitBegin + mLimitNum;
        requester.doPost();
    }
    /**
     * 同意或忽略新朋友请求
     *
     * @param friendId 新朋友请求ID
     */
    private void requestAgreeFriend(final int friendId, final int type) {
        // Shown before validation, so the early return below must cancel it.
        mProgressDialog.show();
        // A friend id of 0 is rejected locally with a toast, and no request is sent.
        if (friendId == 0) {
            showToast(getString(R.string.input_account));
            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
            return;
        }

        AddFriendRequester requester = new AddFriendRequester(new OnResultListener<Void>() {
            @Override
            public void onResult(BaseResult baseResult, Void aVoid) {
                // Result 0 is success. Each of the other listed codes maps to its own toast, and
                // any other code or a null result shows the commit-failed toast.
                if (baseResult != null && baseResult.getResult() == 0) {
                    if (type == AddFriendRequester.TYPE_REFUSE_FRIEND) {
                        showToast( getString(R.string.refused_add_friend));
                    }
                    if (type == AddFriendRequester.TYPE_AGREE_FRIEND) {
                        showToast(getString(R.string.agreed_add_friend));
                        Message message = new Message();//发送消息给监听器
                        message.what = 7;
                        MessageSender.sendMessage(message);
                        Logger.log(1, "发送msg" + message.what);
                        // Also notifies the accepted friend through chat, using a message built by
                        // getMsg.
                        mChatManager.sendMsg(friendId,mChatManager.getMsg(friendId,"同意"));
                    }
                    // Restarts from offset 0 so the reload replaces the list instead of appending
                    // to it.
                    mLimitBegin = 0;
                    reqNewFriendList();
                } else if (baseResult != null && baseResult.getResult() == 103007) {

                    showToast( getString(R.string.not_add_youself_friend));
                } else if(baseResult != null && baseResult.getResult() == 103008) {
                    showToast(getString(R.string.friend_apply_send));
                }  else {
                    showToast( getString(R.string.commit_failed));
                }
                // Reached on every reply outcome, so the dialog closes once a response arrives.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        });
        requester.fromUserId = friendId;
        // The type decides which branch runs in the reply handler above.
        requester.Type = type;
        requester.doPost();
    }

}
