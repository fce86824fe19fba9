/*
 * Tells the user how another user answered their friend request, in a centered dialog. The caller
 * passes the friend's id and the reply text through setResponseContent before the view is built.
 * onCreateView then asks the server for that user's details. When the reply succeeds, fillData
 * writes the nickname and the reply into the text view. onStart sizes the window to a share of the
 * screen width, and the confirm button closes the dialog.
 */
package com.dravibex.pipihappy.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravibex.library.util.log.Logger;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.user.UserDetailRequester;

public class AddFriendResponseDialog extends DialogFragment {
    @FindViewById(R.id.dialog_add_friend_response_content_tv)
    TextView mContentTv;
    /**
     * Stays 0 unless setResponseContent is called. With 0, reqFriendInfo skips the network request
     * and the text view keeps the text from its layout.
     */
    private int mFriendId = 0;
    private String mContent;

    public static AddFriendResponseDialog getInstance() {
        return new AddFriendResponseDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_friend_response, container, false);
        ViewInjecter.inject(this, view);
        // Drops the title area and makes the window background transparent, so only the background
        // of the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The reply arrives asynchronously. If the dialog is dismissed first, fillData leaves the
        // detached fragment alone.
        reqFriendInfo(mFriendId);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        // Opening and closing use the animations of the BottomDialog style. Together with
        // setCanceledOnTouchOutside(true), a tap outside the window dismisses the dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialog;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Get the screen width
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 85% of the screen width, truncated to an int. A 1080-pixel-wide screen
            // gives 918 pixels, and the height follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.85),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.dialog_add_friend_response_sure_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_add_friend_response_sure_iv:
                // dismissAllowingStateLoss closes the dialog even after the activity state has
                // been saved, when a plain dismiss would throw.
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Must be called before the dialog is shown, because onCreateView reads mFriendId only once to
     * start the request. mContent is read later, when the reply arrives.
     */
    public void setResponseContent(int friendId, String content) {
        mFriendId = friendId;
        mContent = content;
    }

    /**
     * 根据好友ID请求好友信息
     */
    private void reqFriendInfo(int friendId) {
        if (0 == friendId) {
            Logger.log(0, "friendId为0，不执行网络请求操作—>" + friendId);
        } else {
            UserDetailRequester requester = new UserDetailRequester(new OnResultListener<UserDetailInfo>() {
                @Override
                public void onResult(BaseResult baseResult, UserDetailInfo userDetailInfo) {
                    // Only a non-null result with code 0 fills the dialog. Any other reply is
                    // dropped and the text is left as inflated.
                    if (null != baseResult && baseResult.getResult() == 0) {
                        Logger.log(2, "request:" + userDetailInfo.toString());
                        fillData(userDetailInfo);
                    }
                }
            });
            requester.fromUserId = friendId;
            requester.doPost();
        }
    }

    /**
     * 用好友昵称和回复内容填充对话框文字
     */
    private void fillData(UserDetailInfo userDetailInfo) {
        if (null != userDetailInfo && isAdded()) {
            StringBuffer sb = new StringBuffer();
            // The text is the nickname, a tab, the reply text, then the your_add_friend_request
            // string. For example, nickname "Amy" and content "agreed" give "Amy", a tab, "agreed"
            // and that string.
            if (userDetailInfo.getNickname().isEmpty()) {
                // 没有昵称时使用默认文字
                sb.append(getString(R.string.he_has_no_nickname) + "\t");
            } else {
                sb.append(userDetailInfo.getNickname() + "\t");
            }
            sb.append(mContent + getString(R.string.your_add_friend_request));
            mContentTv.setText(sb.toString());
        }
    }
}
