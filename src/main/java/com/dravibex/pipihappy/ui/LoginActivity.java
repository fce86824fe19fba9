package com.dravibex.pipihappy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.QQAuthResult;
import com.dravibex.pipihappy.core.entity.QQUserInfo;
import com.dravibex.pipihappy.core.entity.WXUserInfo;
import com.dravibex.pipihappy.core.manager.third.QQManager;
import com.dravibex.pipihappy.core.manager.third.WXManager;
import com.dravibex.pipihappy.core.manager.user.LoginStateChangeListener;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 登录页：手机号和短信验证码登录，或QQ、微信登录；登录成功进入主界面
 */
public class LoginActivity extends BaseActivity implements LoginStateChangeListener {

    @FindViewById(R.id.activity_login_phone_et)
    EditText mPhoneEt;
    @FindViewById(R.id.activity_login_code_et)
    EditText mCodeEt;
    private UserInfoManager mUserInfoManager;

    /**
     * 微信登录取消或出错时 WXEntryActivity 发出的广播，提示其中的 msg
     */
    private final BroadcastReceiver mWxLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showToast(intent.getStringExtra("msg"));
        }
    };

    /**
     * QQ授权结果：拿到 openid 和 token 后取QQ资料，再用QQ账号登录
     */
    private final IUiListener mQqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            QQAuthResult authResult = JsonHelper.toObject((JSONObject) o, QQAuthResult.class);
            final QQManager qqManager = QQManager.getInstance();
            qqManager.initOpenidAndToken(authResult.getOpenId(), authResult.getAccessToken(), authResult.getExpiresIn());
            qqManager.getUserInfo(getActivity(), new QQManager.OnGetUserInfoListener() {
                @Override
                public void onGetUserInfo(QQUserInfo qqUserInfo) {
                    if (qqUserInfo == null) {
                        showToast(R.string.login_qq_fail);
                        return;
                    }
                    int gender = TextUtils.equals("女", qqUserInfo.getGender()) ? 2 : 1;
                    mUserInfoManager.thirdLogin(qqManager.getOpenId(), UserInfoManager.USER_ORIGIN_QQ,
                            qqUserInfo.getNickname(), gender, LoginActivity.this);
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            showToast(R.string.login_qq_fail);
        }

        @Override
        public void onCancel() {
            showToast(R.string.login_qq_fail);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewInjecter.inject(this);
        mUserInfoManager = AppApplication.getInstance().getManager(UserInfoManager.class);
        IntentFilter filter = new IntentFilter("WXLoginResultBroadcast");
        // Android 13 起须注明广播是否对其他应用开放：这个广播只来自本应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mWxLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWxLoginReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWxLoginReceiver);
    }

    @OnClick({R.id.activity_login_get_code_btn, R.id.activity_login_sign_in_btn, R.id.activity_login_qq_btn,
            R.id.activity_login_wechat_btn})
    public void onClick(View view) {
        String phone = mPhoneEt.getText().toString().trim();
        switch (view.getId()) {
            case R.id.activity_login_get_code_btn:
                mUserInfoManager.getVerifyCode(phone, new LoginStateChangeListener() {
                    @Override
                    public void onLoginStateChanged(int result, int msgId) {
                        showToast(result == 0 ? R.string.login_code_sent : msgId);
                    }
                });
                break;
            case R.id.activity_login_sign_in_btn:
                mUserInfoManager.phoneLogin(phone, mCodeEt.getText().toString().trim(), this);
                break;
            case R.id.activity_login_qq_btn:
                QQManager.getInstance().authQQ(this, mQqLoginListener);
                break;
            case R.id.activity_login_wechat_btn:
                loginWX();
                break;
        }
    }

    private void loginWX() {
        WXManager wxManager = WXManager.getInstance();
        if (!wxManager.isInstalledWechat()) {
            showToast(R.string.login_wechat_not_installed);
            return;
        }
        // 授权结果经 WXEntryActivity 交给 WXManager，它取到微信资料后回调这里
        wxManager.setOnGetUserInfoListener(new WXManager.OnGetUserInfoListener() {
            @Override
            public void onGetUserInfo(WXUserInfo wxUserInfo) {
                String account = TextUtils.isEmpty(wxUserInfo.getUnionid()) ? wxUserInfo.getOpenid() : wxUserInfo.getUnionid();
                mUserInfoManager.thirdLogin(account, UserInfoManager.USER_ORIGIN_WECHAT, wxUserInfo.getNickname(),
                        wxUserInfo.getSex(), LoginActivity.this);
            }
        });
        wxManager.authWX();
    }

    /**
     * QQ客户端授权后把结果交回这里
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, mQqLoginListener);
    }

    @Override
    public void onLoginStateChanged(int result, int msgId) {
        if (result == 0) {
            // 清掉任务栈里旧的主界面（例如被踢下线时留下的）
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            showToast(msgId);
        }
    }
}
