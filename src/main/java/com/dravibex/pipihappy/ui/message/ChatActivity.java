/*
 * Runs one chat screen between the signed-in user and the friend whose id and nickname arrive in
 * the launch intent. In onCreate it registers with ChatManager as the open chat, loads stored
 * messages into the RecyclerView adapter, loads both avatars from the card database and asks the
 * server whether the peer is already a friend; if not, it shows a stranger panel with an add
 * button. Text, image, game and real-speak messages are each built by getMsg, sent through
 * ChatManager and appended to the adapter, while incoming messages arrive through
 * InnerChatEventListener. Pictures come from the camera or gallery after a runtime-permission flow
 * in which mWay remembers the pending action across the permission prompt and the app settings
 * screen, and are then converted and uploaded before sending. A game invite is sent when handler
 * message 3 delivers a code for the game last chosen in the mini game panel.
 */
package com.dravibex.pipihappy.ui.message;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravibex.library.util.handler.MessageHandler;
import com.dravibex.library.util.img.BitmapUtil;
import com.dravibex.library.util.log.Logger;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.MiniGameInfo;
import com.dravibex.pipihappy.core.entity.chat.FriendMsgInfo;
import com.dravibex.pipihappy.core.entity.chat.RealSpeakInfo;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.friend.AddFriendRequester;
import com.dravibex.pipihappy.core.http.requester.friend.RealSpeakRequester;
import com.dravibex.pipihappy.core.http.requester.home.MiniGameRequester;
import com.dravibex.pipihappy.core.http.requester.user.UserDetailRequester;
import com.dravibex.pipihappy.core.http.upload.ChatPicUploader;
import com.dravibex.pipihappy.core.http.upload.OnUploadPhotoListener;
import com.dravibex.pipihappy.core.http.upload.PhotoUploadResult;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.storage.SdManager;
import com.dravibex.pipihappy.core.manager.user.CardManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.ui.BaseActivity;
import com.dravibex.pipihappy.ui.BrowserActivity;
import com.dravibex.pipihappy.utils.EntityConvertUtils;
import com.dravibex.pipihappy.utils.FileSaveUtil;
import com.dravibex.pipihappy.utils.NormalUtils;
import com.dravibex.pipihappy.utils.ProviderUtil;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class ChatActivity extends BaseActivity {

    public static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * Both extra keys are prefixed with TAG, so KEY_FRIEND_USER_ID is
     * "ChatActivitykey_friend_user_id"; a caller must use these constants to reach initData, while
     * the title click passes a plain "user_id" extra to FriendInfoActivity instead.
     */
    public static final String KEY_FRIEND_USER_ID = TAG + "key_friend_user_id";
    public static final String KEY_FRIEND_USER_NICKNAME = TAG + "key_friend_user_nickname";

    /**
     * The annotated view fields are read only after ViewInjecter.inject(this) runs in onCreate,
     * which follows setContentView.
     */
    @FindViewById(R.id.activity_chat_title_iv)
    TextView mTitleTv;
    @FindViewById(R.id.activity_chat_data_rv)
    RecyclerView mDataRv;
    @FindViewById(R.id.activity_chat_msg_et)
    EditText mMsgEt;
    @FindViewById(R.id.chat_chat_send_msg_tv)
    TextView mSendTv;
    @FindViewById(R.id.activity_chat_more_view)
    ChatMoreFunctionView mMoreFunctionView;
    @FindViewById(R.id.activity_chat_mini_game_view)
    ChatMiniGameView mMiniGameView;
    @FindViewById(R.id.activity_chat_content_ll)
    LinearLayout mContentLl;
    @FindViewById(R.id.activity_chat_emotion_fl)
    FrameLayout mEmotionFl;
    @FindViewById(R.id.activity_chat_pic_iv)
    ImageView mPicIv;
    @FindViewById(R.id.activity_chat_game_iv)
    ImageView mGameIv;
    @FindViewById(R.id.activity_chat_root_ll)
    View mRootView;
    @FindViewById(R.id.activity_chat_sub_title_tv)
    TextView mSubTitleTv;
    @FindViewById(R.id.activity_chat_friend_avatar_iv)
    ImageView mFriendAvatarIv;
    @FindViewById(R.id.activity_chat_friend_name_tv)
    TextView mFriendNameTv;
    @FindViewById(R.id.activity_chat_friend_info_tv)
    TextView mFriendInfoTv;
    @FindViewById(R.id.activity_chat_friend_info_ll)
    LinearLayout mFriendInfoLl;
    @FindViewById(R.id.activity_chat_divider_view)
    View mDividerView;
    /**
     * Created in initEmotionKeyboard; closeBottomAndKeyboard checks it for null before use.
     */
    private EmotionKeyboard mEmotionKeyboard;
    /**
     * Stays null until a reqMiniGames reply with result 0; while null, each game button click
     * requests the list again and mini game clicks return without doing anything.
     */
    public List<MiniGameInfo> gameInfos;
    /**
     * Game last clicked in the mini game panel, cleared at the start of each click; handler
     * message 3 reads it to build the invite URL, so with no selection no invite is sent.
     */
    private MiniGameInfo selectGameInfo;

    private ChatRecyclerAdapter mChatRecyclerAdapter;
    /**
     * Read from the intent with a default of 0; used as the receiver id of every built message and
     * as the open-chat id given to ChatManager.
     */
    private int mFriendUserId;
    private String mFriendName;
    private int mMeUserId;
    private ChatManager mChatManager;
    /**
     * 200 and 201 tag the gallery and camera launches and are also the values kept in mWay; 203
     * tags the return from the app settings screen; the runtime permission prompt itself uses 321.
     */
    private final int REQUEST_CODE_PHOTO = 200;
    private final int REQUEST_CODE_CAMERA = 201;
    private final int ALLOW_PERMISSION = 203;
    /**
     * Order matters: the ALLOW_PERMISSION branch of onActivityResult checks index 0 for the photo
     * path and index 1 for the camera path.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Path of the gallery pick after resolving and any jpg conversion; mPhotoFileName below is set
     * in skipCamera before the camera starts and read back in onActivityResult, because the camera
     * writes to that file through EXTRA_OUTPUT.
     */
    private String photoPath;
    private String mPhotoFileName;
    /**
     * Kept so the ALLOW_PERMISSION branch can dismiss a still-showing settings prompt once the
     * permission is granted.
     */
    private AlertDialog permissionDialog;
    /**
     * Set to REQUEST_CODE_CAMERA or REQUEST_CODE_PHOTO by the more-function click before
     * checkPermission runs, then read after a grant to resume the same action; it is 0 before any
     * such click.
     */
    private int mWay;
    /**
     * A single instance, so onDestroy removes the same object that initData added.
     */
    private final ChatManager.OnChatEventListener mChatEventListener = new InnerChatEventListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ViewInjecter.inject(this);

        // initData must run before initView, which reads mFriendName, mFriendUserId and
        // mChatManager; the adapter used by later callbacks is created in initView.
        initData();
        initEmotionKeyboard();
        initView();
        regHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMsgEt.clearFocus();
    }

    @Override
    public void onBackPressed() {
        // 如果表情布局在显示，则隐藏表情布局
        if (mEmotionFl.isShown()) {
            mEmotionKeyboard.interceptBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the open chat set in initData; unregistMessages pairs with registMessage(3) in
        // regHandler.
        mChatManager.setChatingUserId(0);
        mChatManager.removeChatEventListener(mChatEventListener);
        mHandler.unregistMessages();
    }

    @OnClick({R.id.activity_chat_back_iv, R.id.activity_chat_title_iv, R.id.chat_chat_send_msg_tv, R.id.activity_chat_real_speak_iv, R.id.activity_chat_add_friend_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_chat_back_iv:
                finish();
                break;
            case R.id.activity_chat_title_iv:
                Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
                intent.putExtra("user_id", mFriendUserId);
                startActivity(intent);
                break;
            case R.id.chat_chat_send_msg_tv:
                sendMessage();
                break;
            case R.id.activity_chat_real_speak_iv:
                reqRealSpeak();
                break;
            case R.id.activity_chat_add_friend_tv:
                reqAddFriend();
                break;
        }

    }

    private void initData() {
        mFriendUserId = getIntent().getIntExtra(KEY_FRIEND_USER_ID, 0);
        mFriendName = getIntent().getStringExtra(KEY_FRIEND_USER_NICKNAME);
        mMeUserId = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId();
        mChatManager = AppApplication.getInstance().getManager(ChatManager.class);

        // ChatManager is told which friend is open; onDestroy resets this to 0 and removes the
        // listener.
        mChatManager.setChatingUserId(mFriendUserId);
        mChatManager.addChatEventListener(mChatEventListener);
    }

    private void initView() {
        // An empty nickname shows the no-name string in the title.
        if (mFriendName.isEmpty()) {
            mTitleTv.setText(R.string.friend_have_no_name);
        } else {
            mTitleTv.setText(mFriendName);
        }
        // The adapter starts empty and must exist before getChatAvatar and getMessage, whose
        // results are written into it.
        mChatRecyclerAdapter = new ChatRecyclerAdapter(this, new ArrayList<FriendMsgInfo>());
        mDataRv.setLayoutManager(new LinearLayoutManager(this));
        mDataRv.setAdapter(mChatRecyclerAdapter);
        getChatAvatar();
        getMessage();
        judgeIsFriend();
    }

    private void regHandler() {
        // Message 3 is the only what-code the handler below acts on; it carries the game invite
        // code.
        mHandler.registMessage(3);
    }

    private void getChatAvatar() {
        // Two independent lookups, one for each side's avatar; a null card leaves that side's
        // avatar as the adapter had it.
        AppApplication.getInstance().getManager(CardManager.class).getCardInfoFromDB(mMeUserId, new CardManager.OnGetCardListener() {
            @Override
            public void onGetEmotionCard(UserDetailInfo userDetailInfo) {
                if (userDetailInfo != null) {
                    mChatRecyclerAdapter.setMeAvatar(userDetailInfo.getAvatar());
                }
            }
        });
        AppApplication.getInstance().getManager(CardManager.class).getCardInfoFromDB(mFriendUserId, new CardManager.OnGetCardListener() {
            @Override
            public void onGetEmotionCard(UserDetailInfo userDetailInfo) {
                if (userDetailInfo != null) {
                    mChatRecyclerAdapter.setOtherAvatar(userDetailInfo.getAvatar());
                }
            }
        });
    }

    private void initEmotionKeyboard() {
        mEmotionKeyboard = EmotionKeyboard.with(this);
        mEmotionKeyboard.bindToEditText(mMsgEt);//绑定文本输入框
        mEmotionKeyboard.bindToContent(mContentLl);//绑定内容区域,比如聊天内容的RecyclerView等
        mEmotionKeyboard.setEmotionLayout(mEmotionFl);//绑定表情面板
        mEmotionKeyboard.listenKeyboard(mRootView);//跟随键盘弹出更多面板
        mEmotionKeyboard.bindToEmotionButton(mGameIv, mPicIv);//绑定表情按钮
        // The game button fetches the game list on first use and shows the game panel, while the
        // picture button shows the camera/gallery panel; the two panels are never both visible
        // after a click. The game panel is shown before the list arrives.
        mEmotionKeyboard.setOnEmotionButtonOnClickListener(new EmotionKeyboard.OnEmotionButtonOnClickListener() {
            @Override
            public boolean onEmotionButtonOnClickListener(View v) {
                switch (v.getId()) {
                    case R.id.activity_chat_game_iv:
                        if (gameInfos == null) {
                            reqMiniGames();
                        }
                        mMiniGameView.setVisibility(View.VISIBLE);
                        mMoreFunctionView.setVisibility(View.GONE);
                        break;
                    case R.id.activity_chat_pic_iv:
                        mMiniGameView.setVisibility(View.GONE);
                        mMoreFunctionView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // A press on the content area or the message list closes the bottom panel and keyboard;
        // returning false lets the touch still reach the view, so scrolling keeps working.
        mContentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        closeBottomAndKeyboard();
                        break;
                }
                return false;
            }
        });

        mDataRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        closeBottomAndKeyboard();
                        break;
                }
                return false;
            }
        });
        mMsgEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter sends; returning true consumes it so the field does
                // not also handle it, while the key-up falls through.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        mMsgEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button looks enabled only while the trimmed text is non-empty;
                // sendMessage still checks again and shows a toast for blank input.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mSendTv.setBackgroundResource(R.drawable.bg_chat_grey);
                    mSendTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_b7b7b7));
                } else {
                    mSendTv.setBackgroundResource(R.drawable.bg_chat_input_content_able);
                    mSendTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
            }
        });
        mMoreFunctionView.setOnHeadIconClickListener(new OnHeadIconClickListener() {
            @Override
            public void onClick(int from) {
                // 1 starts the camera path and 2 the gallery path; mWay is set first so a grant
                // that arrives later resumes the same choice.
                switch (from) {
                    case 1:
                        mWay = REQUEST_CODE_CAMERA;
                        checkPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                        break;
                    case 2:
                        mWay = REQUEST_CODE_PHOTO;
                        checkPermission(REQUEST_CODE_PHOTO, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        break;
                }
            }
        });

        mMiniGameView.setOnHeadIconClickListener(new OnHeadIconClickListener() {
            @Override
            public void onClick(int from) {
                // The clicked value is matched against game ids; with no match selectGameInfo
                // stays null and nothing launches.
                selectGameInfo = null;
                if (gameInfos == null)
                    return;
                for (MiniGameInfo info : gameInfos) {
                    if (info.getGameId() == from) {
                        selectGameInfo = info;
                        break;
                    }
                }
                if (selectGameInfo != null) {
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    // The query text is appended straight onto the game URL with no separator
                    // added; with mMeUserId 7 and mFriendUserId 9 the appended part is
                    // "uid=7&createRoom=9&gameType=pipiShrimp".
                    intent.putExtra(BrowserActivity.EXTRA_DATA_KEY_LOADING_URL, selectGameInfo.getGameUrl() + ("uid=" + mMeUserId + "&createRoom=" + mFriendUserId + "&gameType=pipiShrimp"));
                    intent.putExtra(BrowserActivity.EXTRA_DATA_KEY_HIDE_TITLE, true);
                    startActivity(intent);
                }
            }
        });
    }

    private void judgeIsFriend() {
        // No lookup is made for friend id 1001, so the stranger panel never shows for it.
        if (mFriendUserId == 1001) return;
        UserDetailRequester requester = new UserDetailRequester(new OnResultListener<UserDetailInfo>() {
            @Override
            public void onResult(BaseResult baseResult, UserDetailInfo userDetailInfo) {
                // A friend (isFriend 1) leaves the panel hidden; a non-friend fills and shows it;
                // a non-zero result shows nothing.
                if (baseResult.getResult() == 0) {
                    if (userDetailInfo.getIsFriend() == 1) {
                        return;
                    }
                    fillFriendInfo(userDetailInfo);
                }
            }
        });
        requester.fromUserId = mFriendUserId;
        requester.doPost();
    }

    private void fillFriendInfo(UserDetailInfo userDetailInfo) {
        if (userDetailInfo != null) {
            PhotoGlideManager.glideLoader(getActivity(), userDetailInfo.getAvatar(), R.drawable.ic_user_default_avatar,
                    R.drawable.ic_user_default_avatar, mFriendAvatarIv, 0);
            mFriendNameTv.setText(userDetailInfo.getNickname());
            StringBuffer infoSb = new StringBuffer();
            // Gender 1 shows the male string and any other value the female one; the line reads
            // gender, tab, constellation, tab, bar, tab, city.
            infoSb.append(getString(userDetailInfo.getGender() == 1 ? R.string.gender_male : R.string.gender_female) + "\t");
            infoSb.append(NormalUtils.getConstellationDesc(getActivity(), userDetailInfo.getConstellation()));
            infoSb.append("\t|\t");
            infoSb.append(userDetailInfo.getCity());
            mFriendInfoTv.setText(infoSb.toString());
            mSubTitleTv.setVisibility(View.VISIBLE);
            mFriendInfoLl.setVisibility(View.VISIBLE);
            mDividerView.setVisibility(View.VISIBLE);
        }
    }

    private void reqAddFriend() {
        // The stranger panel is hidden at once, before the server replies.
        mFriendInfoLl.setVisibility(View.GONE);
        mDividerView.setVisibility(View.GONE);
        AddFriendRequester requester = new AddFriendRequester(new OnResultListener<Void>() {
            @Override
            public void onResult(BaseResult baseResult, Void aVoid) {
                if (baseResult != null) {
                    if (baseResult.getResult() == 0) {
                        // On result 0 a message built by ChatManager.getMsg with empty content is
                        // sent to the friend; it is not added to the adapter here.
                        mChatManager.sendMsg(mFriendUserId, mChatManager.getMsg(mFriendUserId, ""));
                        showToast(R.string.friend_add_success);
                    } else if (baseResult.getResult() == 103008) {
                        showToast(R.string.friend_add_fail_repeat);
                    }
                }
            }
        });
        requester.fromUserId = mFriendUserId;
        requester.Type = AddFriendRequester.TYPE_ADD_FRIEND;
        requester.doPost();
    }

    private void getMessage() {
        // Stored messages are converted one by one in the order ChatManager returns them, then the
        // list scrolls to the last item.
        List<com.dravibex.pipihappy.db.Message> messages = mChatManager.getMessage(mFriendUserId);
        List<FriendMsgInfo> friendMsgInfos = new ArrayList<FriendMsgInfo>();
        for (com.dravibex.pipihappy.db.Message message : messages) {
            friendMsgInfos.add(EntityConvertUtils.message2FriendMsgInfo(message));
        }
        mChatRecyclerAdapter.addMsgs(friendMsgInfos);
        mDataRv.scrollToPosition(mChatRecyclerAdapter.getItemCount() - 1);
    }

    private void sendMessage() {
        if (TextUtils.isEmpty(mMsgEt.getText().toString().trim())) {
            showToast(R.string.send_msg_empty);
        } else {
            // TO_EMOTION_USER_MSG is the message type used for every outgoing chat message here;
            // content type picks the kind: 1 text, 3 image, 4 game, 5 real speak.
            FriendMsgInfo info = getMsg(ChatRecyclerAdapter.TO_EMOTION_USER_MSG, mMsgEt.getText().toString().trim());
            info.setContentType(1);
            mChatManager.sendMsg(mFriendUserId, info);
            mChatRecyclerAdapter.add(info);
            mMsgEt.setText("");
            mDataRv.scrollToPosition(mChatRecyclerAdapter.getItemCount() - 1);
        }
    }

    private void sendImage(String filePath) {
        ChatPicUploader picUploader = new ChatPicUploader(new OnUploadPhotoListener() {
            @Override
            public void onUploadResult(PhotoUploadResult result) {
                // A null upload result and a non-zero result both end in the same failure toast
                // and send nothing.
                if (result == null) {
                    showToast(R.string.emotion_room_create_photo_upload_fail);
                    return;
                }
                if (result.getResult() == 0) {
                    // The sent content is the file name returned by the upload, not the local
                    // path.
                    FriendMsgInfo info = getMsg(ChatRecyclerAdapter.TO_EMOTION_USER_MSG, result.getFileName());
                    info.setContentType(3);
                    mChatManager.sendMsg(mFriendUserId, info);
                    mChatRecyclerAdapter.add(info);
                    mDataRv.scrollToPosition(mChatRecyclerAdapter.getItemCount() - 1);
                } else {
                    showToast(R.string.emotion_room_create_photo_upload_fail);
                }
            }
        });
        picUploader.uploadImage(filePath, 0);
    }

    private void sendGameMessage(int gameCode, String url) {
        // The content is the invite URL built in the handler, and the game id travels with it so
        // the receiver knows which game it is.
        FriendMsgInfo info = getMsg(ChatRecyclerAdapter.TO_EMOTION_USER_MSG, url);
        info.setContentType(4);
        info.setGameId(gameCode);
        mChatManager.sendMsg(mFriendUserId, info);
        mChatRecyclerAdapter.add(info);
        mDataRv.scrollToPosition(mChatRecyclerAdapter.getItemCount() - 1);
    }

    private void sendRealMessage(String talk) {
        // The content is the talk text returned by the real-speak request.
        FriendMsgInfo info = getMsg(ChatRecyclerAdapter.TO_EMOTION_USER_MSG, talk);
        info.setContentType(5);
        mChatManager.sendMsg(mFriendUserId, info);
        mChatRecyclerAdapter.add(info);
        mDataRv.scrollToPosition(mChatRecyclerAdapter.getItemCount() - 1);
    }

    /**
     * Fills every field of an outgoing message; seqId and msgId are the millisecond time followed
     * by the sender id as text, so time 1000 and user 42 give "100042", and two messages built by
     * the same user within one millisecond get the same ids. Each message starts with state 0 and
     * marked read.
     */
    public FriendMsgInfo getMsg(int msgType, String content) {
        FriendMsgInfo msgInfo = new FriendMsgInfo();
        msgInfo.setMsgType(msgType);
        msgInfo.setContent(content);
        msgInfo.setAttachName("");
        msgInfo.setAttachExt("");
        msgInfo.setAttachDur(0);
        msgInfo.setSendId(mMeUserId);
        msgInfo.setReceiveId(mFriendUserId);
        long time = System.currentTimeMillis();
        msgInfo.setSendDt("" + time);
        msgInfo.setSeqId("" + time + mMeUserId);
        msgInfo.setMsgId("" + time + mMeUserId);
        msgInfo.setMsgState(0);
        msgInfo.setIsRead(1);
        msgInfo.setMeUserId(mMeUserId);
        return msgInfo;
    }

    private void closeBottomAndKeyboard() {
        // Hides the panel directly, then lets the emotion keyboard handle the rest as it would for
        // a back press.
        mEmotionFl.setVisibility(View.GONE);
        if (mEmotionKeyboard != null) {
            mEmotionKeyboard.interceptBackPress();
        }
    }

    private void checkPermission(int code, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission in the array is checked; below Android M no runtime check
            // is made and the action starts at once.
            if ((ContextCompat.checkSelfPermission(getActivity(), permissions[0]) != PackageManager.PERMISSION_GRANTED)) {
                startRequestPermission(permissions);
            } else {
                switch (code) {
                    case REQUEST_CODE_PHOTO:
                        skipPhoto();
                        break;
                    case REQUEST_CODE_CAMERA:
                        skipCamera();
                        break;
                }
            }
        } else {
            switch (code) {
                case REQUEST_CODE_PHOTO:
                    skipPhoto();
                    break;
                case REQUEST_CODE_CAMERA:
                    skipCamera();
                    break;
            }
        }
    }

    private void startRequestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 321 is the code that onRequestPermissionsResult matches.
            requestPermissions(permissions, 321);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 321 is the request code used by startRequestPermission; only grantResults[0] is checked,
        // since each request passes a single permission.
        // An interrupted request gives empty results and is treated as cancelled.
        if (requestCode == 321 && grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    showDialogTipUserGoToAppSetting();
                }
            } else {
                // After a grant, mWay decides whether the gallery or the camera is opened.
                Toast.makeText(getActivity(), R.string.permission_granted, Toast.LENGTH_SHORT).show();
                switch (mWay) {
                    case REQUEST_CODE_PHOTO:
                        skipPhoto();
                        break;
                    case REQUEST_CODE_CAMERA:
                        skipCamera();
                        break;
                }
            }
        }
    }

    private void showDialogTipUserGoToAppSetting() {
        // The dialog cannot be dismissed by back or outside taps, so only its two buttons close
        // it; the negative button just closes it.
        permissionDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.permission_store_no_use))
                .setMessage(getString(R.string.permission_store_no_reminder))
                .setPositiveButton(getString(R.string.permission_promptly_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton(getString(R.string.permission_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // Started for result with ALLOW_PERMISSION so the return from settings goes to the
        // re-check in onActivityResult.
        startActivityForResult(intent, ALLOW_PERMISSION);
    }

    private void skipCamera() {
        // 跳转到系统照相机
        Intent intentCamera = new Intent();
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.addCategory(Intent.CATEGORY_DEFAULT);
        // The file is the temp path plus the current millisecond time and ".jpg", for example a
        // time of 1000 gives "<temp>1000.jpg"; any existing file with that name is deleted first.
        mPhotoFileName = SdManager.getInstance().getTempPath() + System.currentTimeMillis() + ".jpg";
        File file = new File(mPhotoFileName);
        if (file.exists()) {
            file.delete();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            uri = Uri.fromFile(file); // 6.0及以下版本使用fromFile()方法创建uri(uri将会是file:///...)
        } else {
            uri = FileProvider.getUriForFile(getActivity(), ProviderUtil.getFileProviderName(getActivity()), file);
        }
        // 将其作为额外参数传给传递给相机应用程序
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 将该值传递给startActivityForResult()方法，用以区分返回的图片
        startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
    }

    private void skipPhoto() {
        // The picked image comes back as a content URI in the result data, which onActivityResult
        // resolves to a file path through FileSaveUtil.getPath.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(0, "->onActivityResult()->requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);

        // RESULT_OK results and every return from the app settings screen (which reports
        // cancelled) are handled here; other results go to the superclass.
        if (resultCode == Activity.RESULT_OK || requestCode == ALLOW_PERMISSION) {
            switch (requestCode) {
                case REQUEST_CODE_PHOTO:
                    // An empty resolved path ends handling without sending anything.
                    photoPath = FileSaveUtil.getPath(getActivity(), data.getData());
                    if (TextUtils.isEmpty(photoPath)) {
                        return;
                    }
                    Logger.log(0, "onActivityResult()通过相册选择的图片路径：" + photoPath);
                    // The extension is the text after the last dot, matched without regard to
                    // case: "a.PNG" gives "PNG", which is converted, and a gif stops with the
                    // format-error toast.
                    String extension = photoPath.substring(photoPath.lastIndexOf(".") + 1);
                    if (extension.matches("[gG][iI][fF]") && getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.user_update_avatar_format_error, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (extension.matches("[pP][nN][gG]") || extension.matches("[jJ][pP][eE][gG]") || extension.matches("[jJ][pP][gG]")) {
                        // Only the extension after the last dot is swapped for "jpg". The converted
                        // file is written to that path and then uploaded in place of the picked one.
                        String newFilePath = photoPath.substring(0, photoPath.lastIndexOf(".") + 1) + "jpg";
                        // For "/x/pic.png" the converted file is "/x/pic.jpg"; files with other
                        // extensions are uploaded as picked.
                        BitmapUtil.savePNG2JPEG(photoPath, newFilePath);
                        photoPath = newFilePath;
                    }
                    sendImage(photoPath);
                    break;
                case REQUEST_CODE_CAMERA:
                    // The camera path relies on mPhotoFileName set in skipCamera; when it is empty
                    // nothing is sent.
                    if (!TextUtils.isEmpty(mPhotoFileName)) {
                        Logger.log(0, "onActivityResult()通过相机拍摄的图片路径：" + mPhotoFileName);
                        extension = mPhotoFileName.substring(mPhotoFileName.lastIndexOf(".") + 1);
                        if (extension.matches("[pP][nN][gG]") || extension.matches("[jJ][pP][eE][gG]") || extension.matches("[jJ][pP][gG]")) {
                            // replace swaps every occurrence of the extension text; for a
                            // skipCamera name ending in ".jpg" the new path equals the old one.
                            String newFilePath = mPhotoFileName.replace(extension, "jpg");
                            BitmapUtil.savePNG2JPEG(mPhotoFileName, newFilePath);
                            mPhotoFileName = newFilePath;
                        }
                        sendImage(mPhotoFileName);
                    }
                    break;
                case ALLOW_PERMISSION:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Starts as granted, so if mWay holds neither code the grant toast shows
                        // and no action starts.
                        int permissionState = PackageManager.PERMISSION_GRANTED;
                        switch (mWay) {
                            case REQUEST_CODE_PHOTO:
                                permissionState = ContextCompat.checkSelfPermission(getActivity(), permissions[0]);
                                break;
                            case REQUEST_CODE_CAMERA:
                                permissionState = ContextCompat.checkSelfPermission(getActivity(), permissions[1]);
                                break;
                        }
                        // Still denied after returning from settings shows the settings prompt
                        // again; granted closes any showing prompt and resumes the pending action.
                        if (permissionState != PackageManager.PERMISSION_GRANTED) {
                            showDialogTipUserGoToAppSetting();
                        } else {
                            if (permissionDialog != null && permissionDialog.isShowing()) {
                                permissionDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), R.string.permission_granted, Toast.LENGTH_SHORT).show();
                            switch (mWay) {
                                case REQUEST_CODE_PHOTO:
                                    skipPhoto();
                                    break;
                                case REQUEST_CODE_CAMERA:
                                    skipCamera();
                                    break;
                            }
                        }
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*----------------------------------------------------------------------------*
    |                                 游 戏 相 关                               |
    *----------------------------------------------------------------------------*/

    private void reqMiniGames() {
        // Asks for the first 10 games (offset 0, count 10); a failed reply leaves gameInfos null
        // so the next game button click asks again.
        MiniGameRequester requester = new MiniGameRequester(new OnResultListener<List<MiniGameInfo>>() {
            @Override
            public void onResult(BaseResult baseResult, List<MiniGameInfo> miniGameInfos) {
                if (baseResult != null && baseResult.getResult() == 0) {
                    gameInfos = miniGameInfos;
                }
            }
        });
        requester.limitBegin = 0;
        requester.limitNum = 10;
        requester.doPost();
    }

    /*----------------------------------------------------------------------------*
    |                             Handler 消息处理                              |
    *----------------------------------------------------------------------------*/

    MessageHandler mHandler = new MessageHandler(new MessageHandler.HandlerMessageListener() {
        @Override
        public void handleMessage(Message msg) {
            // Message 3 carries a "code" string in its bundle; with a non-empty code and a
            // selected game, the invite is built and sent, for example game URL plus
            // "uid=9&inviteRoom=abc" for friend 9 and code "abc".
            switch (msg.what) {
                case 3:
                    String code = msg.getData().getString("code");
                    if (!TextUtils.isEmpty(code) && selectGameInfo != null) {
                        StringBuffer gameUrl = new StringBuffer();
                        gameUrl.append(selectGameInfo.getGameUrl());
                        // The invite uses the friend's id where the game launch in initView used
                        // the user's own id.
                        gameUrl.append("uid=" + mFriendUserId);
                        gameUrl.append("&inviteRoom=" + code);
                        sendGameMessage(selectGameInfo.getGameId(), gameUrl.toString());
                    }
                    break;
            }
        }
    });

    private void reqRealSpeak() {
        RealSpeakRequester requester = new RealSpeakRequester(new OnResultListener<RealSpeakInfo>() {
            @Override
            public void onResult(BaseResult baseResult, RealSpeakInfo realSpeakInfo) {
                // Only a successful reply with a non-null body sends the talk text as a real-speak
                // message.
                if (baseResult != null && baseResult.getResult() == 0 && realSpeakInfo != null) {
                    sendRealMessage(realSpeakInfo.getTalkText());
                }
            }
        });
        requester.doPost();
    }

    private class InnerChatEventListener implements ChatManager.OnChatEventListener {

        @Override
        public void onReceiveMessage(FriendMsgInfo msgInfo, boolean isSend) {
            // Messages with isSend true are not added; the send methods of this screen already add
            // the messages it sends.
            if (!isSend) {
                mChatRecyclerAdapter.add(msgInfo);
                mDataRv.scrollToPosition(mChatRecyclerAdapter.getItemCount() - 1);
            }
        }
    }
}
