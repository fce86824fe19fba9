/*
 * Loads the URL passed in the intent into a WebView and shapes the surrounding chrome (title bar,
 * close, share and back buttons, full screen) from other intent extras. When a page finishes
 * loading, substrings of its URL drive actions. A joinRoom fragment stores a room code and
 * broadcasts it, a rivalUID value asks for the microphone permission, and an addfriend fragment
 * sends a friend request. Once the permission is granted, onGranted joins the voice room with the
 * stored code after a delay, and the voice listener shows or hides the mic button. Messages 2 and
 * 8 received through mHandler close the page or show a new-friend dialog.
 */
package com.dravibex.pipihappy.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravibex.library.util.common.AppUtil;
import com.dravibex.library.util.common.StringUtil;
import com.dravibex.library.util.handler.MessageHandler;
import com.dravibex.library.util.handler.MessageSender;
import com.dravibex.library.util.log.Logger;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppPreference;
import com.dravibex.pipihappy.core.PermissionConstants;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.friend.AddFriendRequester;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.chat.GVoiceEventListener;
import com.dravibex.pipihappy.core.manager.chat.GVoiceManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.ui.home.MiniGameExitDialog;
import com.dravibex.pipihappy.ui.home.ShareDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 游戏界面: hosts the game and H5 pages in a WebView. It reacts to URL fragments such as joinRoom
 * and addfriend, and manages the voice room.
 */
public class BrowserActivity extends PermissionActivity {

    private static final String TAG = BrowserActivity.class.getSimpleName();

    /**
     * Each key is the canonical class name with the suffix appended directly, for example
     * "com.dravibex.pipihappy.ui.BrowserActivityEXTRA_DATA_KEY_TITLE".
     */
    public static final String EXTRA_DATA_KEY_LOADING_URL = BrowserActivity.class.getCanonicalName()
            + "EXTRA_DATA_KEY_LOADING_URL";
    public static final String EXTRA_DATA_KEY_TITLE = BrowserActivity.class.getCanonicalName()
            + "EXTRA_DATA_KEY_TITLE";
    public static final String EXTRA_DATA_KEY_CLOSE = BrowserActivity.class.getCanonicalName()
            + "EXTRA_DATA_KEY_CLOSE";
    public static final String EXTRA_DATA_KEY_VERSION = BrowserActivity.class.getCanonicalName()
            + "EXTRA_DATA_KEY_VERSION";
    public static final String EXTRA_DATA_KEY_HIDE_TITLE = BrowserActivity.class.getCanonicalName()
            + "EXTRA_DATA_KEY_HIDE_TITLE";
    public static final String EXTRA_DATA_KEY_HIDE_SHARE = BrowserActivity.class.getCanonicalName()
            + "EXTRA_DATA_KEY_HIDE_SHARE";
    @FindViewById(R.id.activity_browser_browser_wv)
    private WebView mBrowserWv;//装载浏览器
    private String mCurrentLoadUrl;//当前需要装载的Url
    private String mTitle;//网页标题
    @FindViewById(R.id.layout_app_bar_title_tv)
    private TextView mTitleTv;//显示网页标题
    @FindViewById(R.id.activity_browser_top_loading_pb)
    private ProgressBar mLoadingPb;
    @FindViewById(R.id.layout_close_btn)
    ImageButton mCloseBtn;//H5关闭
    @FindViewById(R.id.layout_app_bar_setting_iv)
    ImageView mShareIv;//游戏分享
    @FindViewById(R.id.activity_browser_mic_iv)
    ImageView mMicIv;
    @FindViewById(R.id.activity_browser_back_iv)
    ImageView mBackIv;

    @FindViewById(R.id.activity_browser_actionbar)
    View mActionBarView;
    /**
     * Only the value 2 shows the close button; any other value leaves it as laid out.
     */
    private int mCloseMode = 0;
    private boolean mVersionIntro;//是否为版本介绍
    /**
     * When true, the page runs full screen without the action bar and progress bar, and a floating
     * back icon is shown instead.
     */
    private boolean mHideTitle = false;
    /**
     * Read from EXTRA_DATA_KEY_HIDE_SHARE; false shows the share button.
     */
    private boolean mHideShare = false;


    private GVoiceManager mGVoiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the voice manager and its event listener before the layout and the views exist.
        initGVoice();
        setContentView(R.layout.activity_browser);
        // Views must be injected before initData, which writes to mTitleTv, mCloseBtn, mShareIv
        // and the other bound views.
        ViewInjecter.inject(this);

        initData();
        registerHandler();

        // The settings and clients must be attached before dealWebViewBrowser calls loadUrl, so
        // the first page already passes through onPageFinished and the other hooks.
        initWebView();

        dealWebViewBrowser();

    }

    @Override
    protected void onGranted(String[] permissions) {
        super.onGranted(permissions);

        // The join runs 3 seconds later, whatever permissions were granted. The manager and
        // mJoinCode are checked when the runnable runs, so an empty code means no join.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGVoiceManager != null && !TextUtils.isEmpty(mJoinCode))
                    mGVoiceManager.joinNationalRoom(mJoinCode, true);
            }
        }, 3000);


    }

    /**
     * 初始化传过来的数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentLoadUrl = intent
                    .getStringExtra(EXTRA_DATA_KEY_LOADING_URL);
            mTitle = intent
                    .getStringExtra(EXTRA_DATA_KEY_TITLE);
            mCloseMode = intent.getIntExtra(EXTRA_DATA_KEY_CLOSE, 0);
            mVersionIntro = intent.getBooleanExtra(EXTRA_DATA_KEY_VERSION, false);
            mHideTitle = intent.getBooleanExtra(EXTRA_DATA_KEY_HIDE_TITLE, false);
            mHideShare = intent.getBooleanExtra(EXTRA_DATA_KEY_HIDE_SHARE, false);
        }

        Logger.log(1, TAG + "->initData()->url:" + mCurrentLoadUrl + ", title:" + mTitle);
        Logger.log(1, TAG + "测试能力的保存网址为：" + AppPreference.getStringValue("key_game_ability_exp", ""));

        if (!StringUtil.isEmpty(mTitle)) {
            mTitleTv.setText(mTitle);
        }

        if (mCloseMode == 2) {
            mCloseBtn.setVisibility(View.VISIBLE);
        }
        //显示分享
        if (!mHideShare) {
            mShareIv.setVisibility(View.VISIBLE);
            mShareIv.setImageResource(R.drawable.ic_h5_share);
        }
        if (mHideTitle) {
            mLoadingPb.setVisibility(View.GONE);
            mActionBarView.setVisibility(View.GONE);
            mBackIv.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * Starts true. After every finished page it is reset to whether the URL contains "mini_game",
     * and only then do the back key and back icon ask before leaving.
     */
    private boolean isGaming = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The back key is always consumed. In full-screen game mode it asks through
        // MiniGameExitDialog, otherwise it steps back in the WebView history or closes the
        // activity. Other keys go to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mHideTitle && isGaming) {
                MiniGameExitDialog gameExitDialog = MiniGameExitDialog.getInstance();
                gameExitDialog.show(getSupportFragmentManager(), "");
                gameExitDialog.setOnYesClickListener(new MiniGameExitDialog.OnYesClickListener() {
                    @Override
                    public void onYesClick() {
                        if (mGVoiceManager != null)
                            mGVoiceManager.exitRoom();
                        finish();
                    }
                });
            } else if (mBrowserWv.canGoBack()) {
                mBrowserWv.goBack();
                //回退到上个页面
            } else {
                finish();
            }

            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    /**
     * Starts false and flips on each mic tap while a voice manager exists. The mic icon follows
     * its value.
     */
    private boolean mIsMicOpen = false;

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mBrowserWv.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_CACHE_ELSE_NETWORK below uses any cached copy, even an expired one, and goes to the
        // network only when nothing is cached.
        mBrowserWv.getSettings().setUseWideViewPort(false);

        mBrowserWv.getSettings().setSupportZoom(true);          //支持缩放
        mBrowserWv.getSettings().setBuiltInZoomControls(false);  //设置内置的缩放控件。
        mBrowserWv.getSettings().setJavaScriptEnabled(true);    //保持JS交互
        mBrowserWv.getSettings().setDomStorageEnabled(true);
        mBrowserWv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mBrowserWv.setDownloadListener(new MyWebViewDownLoadListener());
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        mBrowserWv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mBrowserWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mTitleTv.setText(view.getTitle());
                Logger.log(1, TAG + "->onPageFinished()->url:" + url);

                // The branches are checked in order, so a URL with both a joinRoom code and an
                // addfriend id only joins.
                if (url.contains("#joinRoom=")) {
                    //进入房间
                    mJoinCode = url.substring(url.indexOf("joinRoom=") + 9);
                    Logger.log(1, TAG + "->onPageFinished()->加入房间码:" + mJoinCode);
                    Message message = new Message();
                    message.what = 3;
                    Bundle bundle = new Bundle();
                    bundle.putString("code", mJoinCode);
                    message.setData(bundle);
                    MessageSender.sendMessage(message);
                } else if (url.contains("rivalUID=pp_")) {
                    //请求麦克风权限
                    requestPermission(PermissionConstants.getPermissions("android.permission-group.MICROPHONE"));
                } else if (url.contains("#addfriend=pp_")) {
                    // 14 is the length of "#addfriend=pp_". A non-numeric id throws inside
                    // Integer.parseInt and is caught, so no request is sent.
                    String userId = url.substring(url.indexOf("#addfriend=pp_") + 14);
                    Logger.log(1, TAG + "->onPageFinished()->userId:" + userId);
                    //请求添加好友
                    try {
                        addFriend(Integer.parseInt(userId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Set after the URL checks, so the exit dialog follows whichever page finished
                // last.
                isGaming = url.contains("mini_game");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {//捕获所在页面的加载
                boolean ret = false;
                Logger.log(1, TAG + "->shouldOverrideUrlLoading()->url:" + url);
                try {
                    if (url.startsWith("weixin://") // 微信
                            || url.startsWith("alipays://")) {// 支付宝
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        ret = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ret) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.log(1, TAG + "->onPageStarted()->url:" + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书错误时不继续加载页面
            }
        });

        mBrowserWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The bar is hidden at 100% and shown with the current value at any lower
                // progress.
                if (newProgress == 100) {
                    mLoadingPb.setVisibility(View.GONE);
                } else {
                    mLoadingPb.setVisibility(View.VISIBLE);
                    mLoadingPb.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // Titles longer than 10 characters are cut to their first 10 plus "...", so a
                // 12-character title shows as 10 characters and "...". onPageFinished also writes
                // the full page title into the same view.
                if (title.length() > 10) {
                    title = title.substring(0, 10) + "...";
                }
                BrowserActivity.this.mTitleTv.setText(title);
                super.onReceivedTitle(webView, title);
            }
        });
    }

    /**
     * 处理WebView
     */
    private void dealWebViewBrowser() {
        // Only a null URL closes the page with a toast; an empty string is still passed to
        // loadUrl.
        if (mCurrentLoadUrl == null) {
            showToast("该页面不存在，请检查你的地址");
            finish();
        } else {
            mBrowserWv.loadUrl(mCurrentLoadUrl);
        }
    }

    /**
     * 注册消息
     */
    private void registerHandler() {
        // Only codes 2 and 8 are registered here, matching the two cases in mHandler. They are
        // unregistered in onDestroy.
        mHandler.registMessage(2);
        mHandler.registMessage(8);
    }

    @Override
    protected void onDestroy() {
        if (mBrowserWv != null) {
            // The WebView is destroyed and the handler's messages unregistered before the
            // superclass teardown.
            mBrowserWv.destroy();
        }
        mHandler.unregistMessages();//注销消息

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mBrowserWv != null) {
            // Pausing and resuming the WebView with the activity stops page work while the
            // activity is not in the foreground.
            mBrowserWv.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mBrowserWv != null) {
            mBrowserWv.onResume();
        }

        super.onResume();
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and invokes it on
     * mBrowserWv. Lookup, access and invocation failures are all ignored.
     */
    private void callHiddenWebViewMethod(String name) {
        if (mBrowserWv != null) {
            Method method;
            try {
                method = WebView.class.getMethod(name);
                method.invoke(mBrowserWv);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * 消息处理中心
     */
    MessageHandler mHandler = new MessageHandler(new MessageHandler.HandlerMessageListener() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    finish();//关闭页面
                    break;
                case 8:
                    // msg.arg1 is passed to NewFriendDialog.getInstance.
                    NewFriendDialog.getInstance(msg.arg1).show(getSupportFragmentManager(), "");

                    break;
            }
        }


    });

    @OnClick({R.id.layout_go_back_btn, R.id.layout_close_btn, R.id.layout_app_bar_setting_iv, R.id.activity_browser_mic_iv,R.id.activity_browser_back_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_browser_back_iv:
                // Same flow as the back key. On confirmation it also leaves the voice room and
                // broadcasts message 6 after finishing.
                if (mHideTitle && isGaming) {
                    MiniGameExitDialog gameExitDialog = MiniGameExitDialog.getInstance();
                    gameExitDialog.show(getSupportFragmentManager(), "");
                    gameExitDialog.setOnYesClickListener(new MiniGameExitDialog.OnYesClickListener() {
                        @Override
                        public void onYesClick() {
                            mGVoiceManager.exitRoom();
                            finish();
                            Message message = new Message();
                            message.what = 6;
                            MessageSender.sendMessage(message);
                            Logger.log(1, "发送消息CLIENT_MESSAGE_CODE_CHANGEINFO" + message.what);
                        }
                    });
                } else if (mBrowserWv.canGoBack()) {
                    mBrowserWv.goBack();
                    //回退到上个页面
                } else {
                    finish();
                }
                break;
            case R.id.activity_browser_mic_iv:
                if (mGVoiceManager != null) {
                    if (!mIsMicOpen) {
                        mGVoiceManager.openMic();
                        mMicIv.setImageResource(R.drawable.ic_game_mic_open);
                    } else {
                        mGVoiceManager.closeMic();
                        mMicIv.setImageResource(R.drawable.ic_game_mic_close);
                    }
                    mIsMicOpen = !mIsMicOpen;
                }
                break;
            case R.id.layout_go_back_btn:
                if (mBrowserWv.canGoBack()) {
                    mBrowserWv.goBack();
                    //回退到上个页面
                } else {
                    //当前网址与缓存的测试能力网址一致时发送消息
                    if (mCurrentLoadUrl.equals(AppPreference.getStringValue("key_game_ability_exp", ""))) {
                        Message message = new Message();
                        message.what = 4;
                        MessageSender.sendMessage(message);
                    }

                    finish();
                }
                break;
            case R.id.layout_close_btn:
                finish();
                break;
            case R.id.layout_app_bar_setting_iv:
                share();
                break;
        }
    }

    private void share() {
        String sharePathUrl;
        if(mCurrentLoadUrl.contains("?")){//有参数了
            sharePathUrl = mCurrentLoadUrl + "&cid=";
        } else {//没有参数
            sharePathUrl = mCurrentLoadUrl + "?uid=" + AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId()+"&cid=";
        }

        ShareDialog shareDialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("share_url", sharePathUrl);
        bundle.putString("title", "皮一下很开心");
        //设置分享内容
        if (mVersionIntro) {
            bundle.putString("content", "皮皮虾新版本号：" + AppUtil.getApplicationVersionName(this) + "，" + mTitleTv.getText().toString());
        } else {
            bundle.putString("content", mTitleTv.getText().toString());
        }


        shareDialog.setArguments(bundle);
        shareDialog.show(getSupportFragmentManager(), "share");
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Downloads are handed to any app that handles the URL rather than fetched in the app.
         * With no such app, the download does not start.
         */
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to whatever app handles the URL, not fetched in the app; with no
            // such app the download is not started.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Written in onPageFinished from a joinRoom URL and read by the delayed join in onGranted.
     */
    private String mJoinCode;


    /**
     * 初始化实时语音
     */
    private void initGVoice() {
        mGVoiceManager = GVoiceManager.getInstance();
        mGVoiceManager.init(BrowserActivity.this, new InnerGVoiceEventListener());
    }


    private class InnerGVoiceEventListener implements GVoiceEventListener {
        @Override
        public void onJoinRoom(int code, String roomName, int memberID) {
            // Code 1 shows the mic button, turns the speaker on with the mic off, and sets both
            // volumes to 150. Any other code only shows a failure toast.
            if (code == 1) {
                mMicIv.setVisibility(View.VISIBLE);
                mGVoiceManager.openSpeaker();
                mGVoiceManager.closeMic();

                mGVoiceManager.setMicVolume(150);
                mGVoiceManager.setSpeakerVolume(150);


            } else {
                showToast("音频链接失败");
            }
        }

        @Override
        public void onQuitRoom(int code, String roomName) {
            // The mic button is hidden only when the quit code is 6.
            if (code == 6) {
                mMicIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onMemberVoice(int[] members, int count) {

        }
    }


    /**
     * 添加朋友的请求
     */
    private void addFriend(final int friendId) {
        AddFriendRequester requester = new AddFriendRequester(new OnResultListener<Void>() {
            @Override
            public void onResult(BaseResult baseResult, Void userId) {
                // A successful request shows a toast and sends the friend a chat message built by
                // ChatManager.getMsg. A null result and unknown codes show the generic failure
                // text, while 103007 and 103008 each get their own string.
                if (null != baseResult && baseResult.getResult() == 0) {
                    showToast(getString(R.string.friend_apply_send));
                    AppApplication.getInstance().getManager(ChatManager.class).sendMsg(friendId, AppApplication.getInstance().getManager(ChatManager.class).getMsg(friendId, ""));
                } else if (null == baseResult) {
                    showToast(getString(R.string.friend_applyed_failed));
                } else if (baseResult.getResult() == 103007) {
                    showToast(getString(R.string.not_add_youself_friend));
                } else if (baseResult.getResult() == 103008) {
                    showToast(getString(R.string.not_redo_add));
                } else {
                    showToast(getString(R.string.friend_applyed_failed));
                }
            }
        });
        requester.fromUserId = friendId;
        // The request is sent as TYPE_ADD_FRIEND, with fromUserId set to the id parsed from the
        // URL.
        requester.Type = AddFriendRequester.TYPE_ADD_FRIEND;
        requester.doPost();
    }
}
