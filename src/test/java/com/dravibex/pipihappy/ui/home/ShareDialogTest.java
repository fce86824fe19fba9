/*
 * Opens a page in BrowserActivity, gives it a title through the WebChromeClient and taps the share
 * icon, then reads what the ShareDialog buttons produce. WeChat requests are rebuilt from the
 * intent the WeChat SDK starts. installWeChat registers a "com.tencent.mm" package whose signature
 * comes from the SDK's own class file, and without it the WeChat button only toasts. Message 5 on
 * the bus carries a share result code in arg1. mController is set by share(), which every test
 * calls before tearDown destroys the activity.
 */
package com.dravibex.pipihappy.ui.home;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.dravibex.library.util.handler.MessageSender;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.ui.BrowserActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share button of a page opens ShareDialog, whose WeChat requests carry the page's url,
 * title and content; QQ answers through the dialog's listener, and message 5 brings the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private int mUserId;
    private ActivityController<BrowserActivity> mController;
    private BrowserActivity mActivity;

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        mUserId = TestSupport.signIn("13900000005", "玩家");
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    /** Opens url in BrowserActivity, lets the page report its title and taps share; returns the dialog's view. */
    private View share(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.EXTRA_DATA_KEY_LOADING_URL, url);
        mController = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        mActivity = mController.get();
        WebView webView = mActivity.findViewById(R.id.activity_browser_browser_wv);
        // This title becomes the share description. The 11-character title here comes back as its
        // first ten characters followed by "...".
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "皮皮虾大作战来一起玩吧");
        return tapShare();
    }

    private View tapShare() {
        mActivity.findViewById(R.id.layout_app_bar_setting_iv).performClick();
        return dialog().getView();
    }

    private ShareDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by its "share" tag and is null once it has been dismissed.
        return (ShareDialog) mActivity.getSupportFragmentManager().findFragmentByTag("share");
    }

    /** Installs a WeChat app signed with the certificate the WeChat SDK checks (read from the SDK's class). */
    private static void installWeChat() throws Exception {
        try (InputStream in = WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class")) {
            // ISO-8859-1 maps every byte to exactly one character, so the Scanner can search the
            // binary class file without decoding errors.
            String cert = new Scanner(in, "ISO-8859-1").findWithinHorizon("308202eb[0-9a-f]+", 0);
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            weChat.signatures = new Signature[]{new Signature(cert)};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        }
    }

    /** The request the WeChat SDK handed to the WeChat app. */
    private SendMessageToWX.Req sentToWeChat() {
        // This consumes the started intent. The request is rebuilt from the intent's extras, the
        // same way the WeChat app would read it.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return new SendMessageToWX.Req(intent.getExtras());
    }

    @Test
    public void sharesThePageToWeChatAndQq() throws Exception {
        installWeChat();
        String url = BackendStandIn.BASE_URL + "/mini_game/1/index.html?uid=" + mUserId + "&gameType=pipiShrimp";
        View view = share(url);

        view.findViewById(R.id.share_wechat_friends_btn).performClick();
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The shared link is the page URL with "&cid=2" appended. The title is fixed, the
        // description comes from the page title, and a thumbnail is attached.
        assertEquals(url + "&cid=2", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("皮一下很开心", req.message.title);
        assertEquals("皮皮虾大作战来一起玩...", req.message.description);
        assertTrue(req.message.thumbData.length > 0);

        view.findViewById(R.id.share_wechat_circle_btn).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().scene);

        // The QQ button ends in the share_cancel toast and leaves the dialog open.
        view.findViewById(R.id.share_qq_circle_btn).performClick();
        TestSupport.waitForToast(R.string.share_cancel);
        assertTrue(dialog().isAdded());
    }

    @Test
    public void pageWithoutQueryGetsTheUserIdAndNoWeChatMeansNoRequest() throws Exception {
        // rules.html has no query string, so the link gains "?uid=<id>&cid=2". Before WeChat is
        // installed, the button only toasts and starts nothing.
        View view = share(BackendStandIn.BASE_URL + "/rules.html");
        view.findViewById(R.id.share_wechat_friends_btn).performClick();
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        installWeChat();
        view.findViewById(R.id.share_wechat_friends_btn).performClick();
        assertEquals(BackendStandIn.BASE_URL + "/rules.html?uid=" + mUserId + "&cid=2",
                ((WXWebpageObject) sentToWeChat().message.mediaObject).webpageUrl);
    }

    @Test
    public void resultMessageKeepsTheDialogOnlyOnSuccess() {
        share(BackendStandIn.BASE_URL + "/rules.html");
        // Each row holds the arg1 code, the expected toast and 1 if the dialog should stay open: 0
        // keeps it, while -2 and -1 dismiss it.
        int[][] cases = {{0, R.string.share_succeed, 1}, {-2, R.string.share_cancel, 0}, {-1, R.string.share_go_back, 0}};
        for (int[] c : cases) {
            // A dismissal in the previous row removed the dialog, so it is opened again before the
            // next message.
            if (dialog() == null) {
                tapShare();
            }
            Message message = new Message();
            message.what = 5;
            message.arg1 = c[0];
            MessageSender.sendMessage(message);
            TestSupport.waitForToast(c[1]);
            assertEquals(c[2] == 1, dialog() != null);
        }
    }
}
