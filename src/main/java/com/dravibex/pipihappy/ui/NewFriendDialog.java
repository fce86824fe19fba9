package com.dravibex.pipihappy.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravibex.library.util.handler.MessageSender;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.friend.AddFriendRequester;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.user.CardManager;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;

/**
 * 新的好友请求dialog：显示请求者，可同意或忽略（忽略时请求仍留在新朋友列表中）
 */
public class NewFriendDialog extends DialogFragment {

    private static final String KEY_USER_ID = "user_id";

    @FindViewById(R.id.dialog_new_friend_avatar_iv)
    ImageView mAvatarIv;
    @FindViewById(R.id.dialog_new_friend_content_tv)
    TextView mContentTv;

    private int mUserId;

    public static NewFriendDialog getInstance(int userId) {
        NewFriendDialog dialog = new NewFriendDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_USER_ID, userId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        mUserId = getArguments().getInt(KEY_USER_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_new_friend, container, false);
        ViewInjecter.inject(this, view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AppApplication.getInstance().getManager(CardManager.class).getCardInfoFromDB(mUserId, new CardManager.OnGetCardListener() {
            @Override
            public void onGetEmotionCard(UserDetailInfo userDetailInfo) {
                // 取不到资料时保留布局中的默认头像和文字
                if (userDetailInfo != null) {
                    fillData(userDetailInfo);
                }
            }
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialog;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @OnClick({R.id.dialog_new_friend_accept_btn, R.id.dialog_new_friend_ignore_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_new_friend_accept_btn:
                agreeFriend(mUserId);
                dismissAllowingStateLoss();
                break;
            case R.id.dialog_new_friend_ignore_btn:
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * 资料可能在dialog关闭后才到，所以文字取自控件自己的 context
     */
    private void fillData(UserDetailInfo userDetailInfo) {
        PhotoGlideManager.glideLoader(mAvatarIv.getContext(), userDetailInfo.getAvatar(), R.drawable.ic_user_default_avatar,
                R.drawable.ic_user_default_avatar, mAvatarIv, 0);
        String nickname = userDetailInfo.getNickname();
        if (nickname == null || nickname.isEmpty()) {
            nickname = mContentTv.getContext().getString(R.string.he_has_no_nickname);
        }
        mContentTv.setText(mContentTv.getContext().getString(R.string.home_new_friend_request, nickname));
    }

    /**
     * 同意好友请求，同新朋友列表：成功后通知好友列表刷新（消息7）并给对方发"同意"
     */
    private void agreeFriend(final int friendId) {
        AddFriendRequester requester = new AddFriendRequester(new OnResultListener<Void>() {
            @Override
            public void onResult(BaseResult baseResult, Void aVoid) {
                // dialog此时已关闭，提示用 Application 的 context
                if (baseResult != null && baseResult.getResult() == 0) {
                    Toast.makeText(AppApplication.getInstance(), R.string.agreed_add_friend, Toast.LENGTH_SHORT).show();
                    Message message = new Message();
                    message.what = 7;
                    MessageSender.sendMessage(message);
                    ChatManager chatManager = AppApplication.getInstance().getManager(ChatManager.class);
                    chatManager.sendMsg(friendId, chatManager.getMsg(friendId, "同意"));
                } else {
                    Toast.makeText(AppApplication.getInstance(), R.string.commit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        requester.fromUserId = friendId;
        requester.Type = AddFriendRequester.TYPE_AGREE_FRIEND;
        requester.doPost();
    }
}
