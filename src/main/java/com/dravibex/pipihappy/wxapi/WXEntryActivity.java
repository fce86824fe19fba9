/*
 * Activity that receives callbacks from the WeChat Open SDK. Both the launch intent and any later
 * intent go to the shared API's handleIntent with this activity as the handler, which then calls
 * onReq or onResp. onResp sorts the responses it gets. A login (SendAuth) response is forwarded to
 * WXManager on success, or sent out as a failure broadcast otherwise. Any other non-mini-program
 * response simply finishes the activity.
 */
package com.dravibex.pipihappy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.manager.third.WXManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXManager.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent.
        setIntent(intent);
        WXManager.getInstance().getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {


    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A mini-program launch response leaves the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = resp.extMsg;
        } else {
            boolean result;
            String msg;
            // Receivers must register for this action string. On failure paths it carries a
            // "result" boolean extra and a "msg" text extra.
            Intent intent = new Intent("WXLoginResultBroadcast");
            SendAuth.Resp loginResp = null;
            // Only login responses are cast. Any other type leaves loginResp null, and the
            // activity then just finishes.
            if (baseResp instanceof SendAuth.Resp) {
                loginResp = (SendAuth.Resp) baseResp;
                Logger.log(1, "WXEntryActivity->onResp()" +
                        "->errCode:" + loginResp.errCode +
                        " errStr:" + loginResp.errStr +
                        " openId:" + loginResp.openId +
                        " transaction:" + loginResp.transaction +
                        " country:" + loginResp.country +
                        " lang:" + loginResp.lang +
                        " state:" + loginResp.state +
                        " url:" + loginResp.url);
            }
            if (loginResp == null) {
                finish();
            } else {
                // The error code from the base response picks the branch; ERR_OK hands the login
                // to WXManager.
                switch (baseResp.errCode) {
                    // Success sends no broadcast here.
                    case BaseResp.ErrCode.ERR_OK:
                        /**
                         * 登录成功处理
                         */
                        WXManager.getInstance().onResp(loginResp);
                        break;

                    // Cancellation by the user broadcasts result false with a cancel message.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        result = false;
                        msg = "登陆取消";
                        intent.putExtra("result", result);
                        intent.putExtra("msg", msg);
                        Logger.log(0, TAG + "->onResp()" +
                                "->result:" + result + ", msg:" + msg);
                        sendBroadcast(intent);
                        break;

                    // Any other error code broadcasts result false with a generic unknown-error
                    // message.
                    default:
                        msg = "未知错误";
                        result = false;
                        intent.putExtra("result", result);
                        intent.putExtra("msg", msg);
                        Logger.log(0, TAG + "->onResp()" +
                                "->result:" + result + ", msg:" + msg);
                        sendBroadcast(intent);
                        break;
                }
                // Runs after every login outcome, so the activity closes once the response has
                // been handled.
                finish();
            }
        }
    }
}
