/*
 * Bottom dialog that shares a link to QQ or WeChat, using a URL and texts passed in its arguments.
 * onCreate reads the arguments. onCreateView inflates and injects the buttons once, registers
 * message code 5 with mHandler, and calls init, which adjusts button visibility and creates the
 * WeChat and QQ API objects. Clicks go to onClickAppShare for QQ or to shareToWeChat for WeChat.
 * QQ outcomes come back through QQShareListener, which is also handed to BaseActivity, and code 5
 * results are handled in mHandler. onDestroy undoes both registrations.
 */
package com.dravibex.pipihappy.ui.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dravibex.library.util.handler.MessageHandler;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.ui.BaseActivity;
import com.dravibex.pipihappy.utils.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 游戏房间分享界面
 */
public class ShareDialog extends DialogFragment {

    private View mContainerView;
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private int roomId;
    private String roomName;
    /**
     * The value 1 reduces the layout to a single WeChat button that shares to the moments feed;
     * other values keep the layout's default buttons.
     */
    private int mFromWay = 0;
    @FindViewById(R.id.share_qq_circle_btn)
    ImageButton mQqBtn;
    @FindViewById(R.id.share_wechat_friends_btn)
    ImageButton mWeChatBtn;
    @FindViewById(R.id.share_game_friends_btn)
    ImageButton mGameFriendsBtn;
    @FindViewById(R.id.share_wechat_circle_btn)
    ImageButton mWeCircleBtn;
    private IWXAPI api;
    private Tencent mTencent;
    private QQShareListener mShareListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        Bundle bundle = getArguments();
        // Without arguments the strings stay null and roomId and mFromWay stay 0.
        if (bundle != null) {
            shareUrl = bundle.getString("share_url");
            shareTitle = bundle.getString("title");
            shareContent = bundle.getString("content");
            roomId = bundle.getInt("room_id");
            roomName = bundle.getString("room_name");
            mFromWay = bundle.getInt("from_way");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per instance; a second onCreateView reuses the view without registering the
        // handler again or creating new API objects.
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fragment_share_dialog, container, false);
            ViewInjecter.inject(this, mContainerView);
            registerHandler();
            init();
        }
        return mContainerView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Anchors the dialog to the bottom of the screen, and touching outside it cancels it.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialog;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void registerHandler() {
        // Code 5 is the only code handleMessage switches on; onDestroy unregisters the same code.
        mHandler.registMessage(5);
    }

    @Override
    public void onDestroy() {
        mHandler.unregistMessage(5);
        // Clears the QQ listener that onClickAppShare handed to BaseActivity, so it is not kept
        // after this dialog is destroyed.
        BaseActivity.cancelQqShareListener();
        super.onDestroy();
    }

    private void init() {
        // The API objects are created with the activity as context, so setup is skipped when none
        // is attached.
        if (getActivity() != null) {
            // The game friends button is shown only when a nonzero room id was passed.
            if (roomId != 0) {
                mGameFriendsBtn.setVisibility(View.VISIBLE);
            }
            if (mFromWay == 1) {
                // In mode 1 the QQ and moments buttons are hidden and the friends button takes the
                // moments icon, matching onClick, which sends that button's share to the timeline
                // in this mode.
                mQqBtn.setVisibility(View.INVISIBLE);
                mWeCircleBtn.setVisibility(View.INVISIBLE);
                mWeChatBtn.setImageResource(R.drawable.ic_share_wechat_circle_of_friends);
            }
            api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
            mShareListener = new QQShareListener();
        }
    }

    MessageHandler mHandler = new MessageHandler(new MessageHandler.HandlerMessageListener() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // share result message
                case 5:
                    // Success only shows a toast and keeps the dialog open; cancel and every other
                    // code also dismiss it.
                    switch (msg.arg1) {
                        case 0://分享成功
                            Toast.makeText(getActivity(), R.string.share_succeed, Toast.LENGTH_SHORT).show();
                            break;
                        case -2://取消分享
                            Toast.makeText(getActivity(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
                            dismiss();
                            break;
                        default://分享失败
                            Toast.makeText(getActivity(), R.string.share_go_back, Toast.LENGTH_SHORT).show();
                            dismiss();
                            break;
                    }
                    break;
            }
        }
    });

    @OnClick({R.id.share_qq_circle_btn, R.id.share_wechat_circle_btn, R.id.share_wechat_friends_btn, R.id.share_game_friends_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_qq_circle_btn:
                onClickAppShare();
                break;
            case R.id.share_wechat_circle_btn:
                shareToWeChat(false);
                break;
            case R.id.share_wechat_friends_btn:
                // In mode 1 this button posts to the timeline; otherwise it shares to a friend
                // chat.
                if (mFromWay == 1) {
                    shareToWeChat(false);
                } else {
                    shareToWeChat(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * qq好友分享应用
     */
    private void onClickAppShare() {
        if (getActivity() != null) {
            // The not-installed toast is shown only when the session is valid but has no open id;
            // in every other case the share is attempted.
            if (mTencent.isSessionValid() && mTencent.getOpenId() == null) {
                Toast.makeText(getActivity(), "您还未安装QQ", Toast.LENGTH_SHORT).show();
            } else {
                // Any listener left in BaseActivity is cancelled before this dialog's listener is
                // set, replacing the earlier one.
                BaseActivity.cancelQqShareListener();
                BaseActivity.setQqShareListener(mShareListener);
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", shareTitle);
                params.putString("summary", shareContent);
                // QQ gets "1" appended to shareUrl and WeChat gets "2" in shareToWeChat, so the
                // two channels carry different URLs.
                params.putString("targetUrl", shareUrl + "1");
                Log.i("aaa", "qq分享的网址为：" + shareUrl + "1");
                params.putString("imageLocalUrl", null);
                params.putString("appName", "欢乐狼人杀");
                mTencent.shareToQQ(getActivity(), params, mShareListener);
            }
        }
    }

    /**
     * Unlike mHandler, a QQ cancel keeps the dialog open; only onError dismisses it.
     */
    public class QQShareListener implements IUiListener {

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(getActivity(), R.string.share_go_back, Toast.LENGTH_SHORT).show();
            ShareDialog.this.dismiss();
        }

        @Override
        public void onComplete(Object o) {
            Toast.makeText(getActivity(), R.string.share_succeed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享到微信
     *
     * @param toFriend true 分享给微信好友，false 分享至朋友圈
     */
    private void shareToWeChat(boolean toFriend) {
        // When WeChat is not installed, only a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getActivity(), "您还未安装微信", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl + "2";
            Log.i("aaa", "微信分享的网址为：" + webpage.webpageUrl);
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareContent;
            // The app's launcher icon becomes the thumbnail, converted to bytes by
            // Util.bmpToByteArray.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            msg.thumbData = Util.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Example: type "webpage" at millisecond 12345 gives "webpage12345".
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // toFriend true selects WXSceneSession, a chat with a friend; false selects
            // WXSceneTimeline, the moments feed.
            req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    /**
     * 微信消息唯一标识
     */
    private String buildTransaction(final String type) {
        // A null type yields only the millisecond digits; otherwise the type is put first, so two
        // calls with the same type in the same millisecond return the same string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
