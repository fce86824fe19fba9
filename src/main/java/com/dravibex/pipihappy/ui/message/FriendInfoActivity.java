/*
 * Shows one user's profile, found by id, and lets the viewer send that user a friend request or
 * delete them as a friend. onCreate injects the views and reads the id from the intent. It then
 * sets up the played-games list and starts the profile request, whose callback caches the card
 * through CardManager and fills the views. The add button and the confirmed delete dialog both go
 * through requestAddFriend, which shows a progress dialog while the request runs and reports each
 * result code with a toast. A successful delete also posts message 7, the code FriendsListFragment
 * registers for to reload its list.
 */
package com.dravibex.pipihappy.ui.message;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.library.util.handler.MessageSender;
import com.dravibex.library.util.log.Logger;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.friend.AddFriendRequester;
import com.dravibex.pipihappy.core.http.requester.user.UserDetailRequester;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.user.CardManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.ui.BaseActivity;
import com.dravibex.pipihappy.ui.me.LogoutDialog;
import com.dravibex.pipihappy.utils.ConstellationUtil;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;

import java.util.ArrayList;

/**
 * The injected fields are bound by ViewInjecter in onCreate, so they are null before that call.
 */
public class FriendInfoActivity extends BaseActivity {
    @FindViewById(R.id.activity_friend_info_avatar_iv)
    ImageView mAvatarIv;
    @FindViewById(R.id.activity_friend_info_nickname_tv)
    TextView mNicknameTv;
    @FindViewById(R.id.activity_friend_info_city_constellation_tv)
    TextView mCityConstellationTv;
    @FindViewById(R.id.activity_friend_info_sign_tv)
    TextView mSignTv;
    @FindViewById(R.id.activity_friend_info_account_tv)
    TextView mAccountTv;
    @FindViewById(R.id.activity_friend_info_add_btn)
    Button mAddBtn;
    @FindViewById(R.id.activity_friend_info_game_rv)
    RecyclerView mGameRv;
    @FindViewById(R.id.activity_friend_info_empty_tv)
    TextView mEmptyTv;
    @FindViewById(R.id.activity_friend_info_delete_tv)
    TextView mDeleteTv;
    private PlayedGameAdapter mAdapter;
    /**
     * Zero means no user id was given; add, delete and the profile request all skip their network
     * call when it is zero.
     */
    private int mFriendId = 0;
    /**
     * Built once in initView and shared by add and delete requests; each result callback cancels
     * it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        ViewInjecter.inject(this);
        // initData must run before initView, because initView ends by requesting the profile for
        // mFriendId.
        initData();
        initView();
    }

    @OnClick({R.id.activity_friend_info_back_iv, R.id.activity_friend_info_add_btn, R.id.activity_friend_info_delete_tv})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.activity_friend_info_back_iv:
                finish();
                break;
            case R.id.activity_friend_info_delete_tv:
                showDeleteFriendDialog();
                break;
            case R.id.activity_friend_info_add_btn:
                // With no id the click does nothing, so no progress dialog is shown.
                if (mFriendId != 0) {
                    requestAddFriend(mFriendId, AddFriendRequester.TYPE_ADD_FRIEND);
                }
                break;
        }
    }

    private void initData() {
        // Reads the "user_id" extra as a serialized Integer and unboxes it into the int field.
        mFriendId = (Integer) getIntent().getSerializableExtra("user_id");
    }

    private void initView() {
        // From API 23 the translucent flag is dropped and content is laid out behind a transparent
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        mProgressDialog = createProgressDialog(getString(R.string.committing_apply));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mGameRv.setLayoutManager(linearLayoutManager);
        // Starts empty; fillData hands it the played-games list once the profile arrives.
        mAdapter = new PlayedGameAdapter(new ArrayList<>());
        mGameRv.setAdapter(mAdapter);
        reqFriendInfo(mFriendId);
    }
    /**
     * 删除好友弹窗
     */
    private void showDeleteFriendDialog() {
        // LogoutDialog serves as a yes/no confirmation with the delete title; only OK acts, and
        // cancel leaves everything as is.
        final LogoutDialog deleteDialog = LogoutDialog.getInstance();
        deleteDialog.setTitle(getString(R.string.sure_delete_friend));
        deleteDialog.setOnEventListener(new LogoutDialog.OnEventListener() {
            @Override
            public void onOkSure() {
                if (mFriendId != 0){
                    requestAddFriend(mFriendId, AddFriendRequester.TYPE_DELETE_FRIEND);
                }
                // The dialog closes as soon as the request is sent, not when it completes; the
                // outcome shows up later as requestAddFriend's toasts.
                deleteDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        deleteDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * A null profile leaves the screen untouched. Empty nickname and sign fall back to default
     * strings.
     */
    private void fillData(UserDetailInfo userDetailInfo) {
        if (null != userDetailInfo) {
            Logger.log(0, "信息；" + userDetailInfo.toString());
            PhotoGlideManager.glideLoader(getActivity(), userDetailInfo.getAvatar(), R.drawable.ic_user_default_avatar, R.drawable.ic_user_default_avatar, mAvatarIv, 0);
            if (!userDetailInfo.getNickname().isEmpty()) {
                mNicknameTv.setText(userDetailInfo.getNickname());
            } else {
                mNicknameTv.setText(R.string.no_have_nickname);
            }
            // Gender 1 gets the male icon; any other value, including 0, gets the female icon,
            // drawn to the right of the nickname.
            Drawable drawable = ContextCompat.getDrawable(getActivity(), userDetailInfo.getGender() == 1 ?
                    R.drawable.ic_me_gender_man :
                    R.drawable.ic_me_gender_female);
            mNicknameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            // City and constellation share one line, separated by a tab. The constellation is
            // shown only for values 1 to 12 and is passed as a zero-based index, so 5 becomes 4.
            // With no city and an out-of-range constellation the view keeps its layout text.
            if (!userDetailInfo.getCity().isEmpty()) {
                StringBuffer sb = new StringBuffer();
                sb.append(userDetailInfo.getCity() + "\t");
                if (userDetailInfo.getConstellation() > 0 && userDetailInfo.getConstellation() < 13) {
                    sb.append(ConstellationUtil.getAstroText(userDetailInfo.getConstellation() - 1));
                }
                mCityConstellationTv.setText(sb.toString());
            } else {
                if (userDetailInfo.getConstellation() > 0 && userDetailInfo.getConstellation() < 13) {
                    mCityConstellationTv.setText(ConstellationUtil.getAstroText(userDetailInfo.getConstellation() - 1));
                }
            }
            if (!userDetailInfo.getSign().isEmpty()) {
                mSignTv.setText(userDetailInfo.getSign());
            } else {
                mSignTv.setText(R.string.default_sign);
            }
            mAccountTv.setText(getString(R.string.me_account_what, "" + userDetailInfo.getUserId()));
            // No played games shows the empty text in place of the list.
            if (userDetailInfo.getPlayedGameInfoList().size() != 0){
                mEmptyTv.setVisibility(View.GONE);
                mGameRv.setVisibility(View.VISIBLE);
                mAdapter.setData(userDetailInfo.getPlayedGameInfoList());
            } else {
                mEmptyTv.setVisibility(View.VISIBLE);
                mGameRv.setVisibility(View.GONE);
            }
            // isFriend 1 shows delete and hides add; any other value shows add. Delete is hidden
            // with INVISIBLE, so it keeps its space.
            if (userDetailInfo.getIsFriend() ==1){
                mAddBtn.setVisibility(View.GONE);
                mDeleteTv.setVisibility(View.VISIBLE);
            } else {
                mDeleteTv.setVisibility(View.INVISIBLE);
                mAddBtn.setVisibility(View.VISIBLE);
            }
            // This check runs last, so it overrides the friend state: on the viewer's own profile
            // neither add nor delete is shown.
            if (userDetailInfo.getUserId() == AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId()){
                mAddBtn.setVisibility(View.GONE);
                mDeleteTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Handles both add and delete: type selects which one the server performs, and it also picks
     * the success and failure toasts.
     */
    private void requestAddFriend(final int friendId, final int type) {
        // The dialog is shown before the id check, so the zero-id branch has to cancel it again.
        mProgressDialog.show();
        if (friendId == 0) {
            showToast(getString(R.string.input_account));
            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        } else {
            AddFriendRequester requester = new AddFriendRequester(new OnResultListener<Void>() {

                @Override
                public void onResult(BaseResult baseResult, Void aVoid) {
                    // Result code 0 means success.
                    if (null != baseResult && baseResult.getResult() == 0) {
                        if (type == AddFriendRequester.TYPE_ADD_FRIEND){
                            showToast(getString(R.string.friend_apply_send));
                            // After a successful add, a message built by ChatManager.getMsg with
                            // empty text is also sent to that user through ChatManager.
                            AppApplication.getInstance().getManager(ChatManager.class).sendMsg(friendId, AppApplication.getInstance().getManager(ChatManager.class).getMsg(friendId, ""));
                        }
                        if (type == AddFriendRequester.TYPE_DELETE_FRIEND ){
                            showToast(getString(R.string.delete_friend_success));
                            // The buttons are swapped right away instead of reloading the profile.
                            mDeleteTv.setVisibility(View.INVISIBLE);
                            mAddBtn.setVisibility(View.VISIBLE);
                            // Message 7 is what FriendsListFragment handles by reloading its
                            // friends from offset 0, so the deleted friend leaves that list.
                            Message message = new Message();
                            message.what = 7;
                            MessageSender.sendMessage(message);
                        }
                    } else {
                        // 103007 and 103008 get their own messages. Every other non-zero code, and
                        // a null result, fall back to a generic failure toast: the submit one for a
                        // delete, the friend-request one otherwise.
                        if (null != baseResult && baseResult.getResult() == 103007) {
                            showToast(getString(R.string.not_add_youself_friend));
                        } else if (null != baseResult && baseResult.getResult() == 103008) {
                            showToast(getString(R.string.not_redo_add));
                        } else {
                            showToast(getString(type == AddFriendRequester.TYPE_DELETE_FRIEND ? R.string.commit_failed : R.string.friend_applyed_failed));
                        }
                    }
                    // Runs for every outcome, success, error code or null result.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                    }
                }

            });
            // The target user goes into fromUserId.
            requester.fromUserId = friendId;
            // Type carries TYPE_ADD_FRIEND or TYPE_DELETE_FRIEND as passed by the caller.
            requester.Type = type;
            requester.doPost();
        }
    }

    /** 获取好友资料 */
    private void reqFriendInfo(int friendId) {
        // With id 0 it only logs, and the views keep their layout defaults.
        if (friendId == 0) {
            Logger.log(0, "friendId为0，不执行网络请求操作——>" + friendId);
        } else {
            UserDetailRequester requester = new UserDetailRequester(new OnResultListener<UserDetailInfo>() {
                @Override
                public void onResult(BaseResult baseResult, UserDetailInfo userDetailInfo) {
                    if (null != baseResult && baseResult.getResult() == 0) {
                        Logger.log(2, "request:" + userDetailInfo.toString());
                        // The profile is saved through CardManager before the views are filled.
                        AppApplication.getInstance().getManager(CardManager.class).saveCardToDB(userDetailInfo);
                        fillData(userDetailInfo);
                    } else {
                        // Any non-zero code, or a null result, is reported as the user not
                        // existing.
                        showToast(getString(R.string.user_not_exist));
                    }
                }

            });
            requester.fromUserId = friendId;
            requester.doPost();
        }
    }
}
