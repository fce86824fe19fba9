package com.dravibex.pipihappy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;

/**
 * 被踢下线：告诉用户账号已在别处登录（WcpManager 收到登录返回 1 时启动）
 */
public class KickOffActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kick_off);
        ViewInjecter.inject(this);
    }

    /**
     * 回到登录页
     */
    @OnClick({R.id.activity_kick_off_login_btn})
    public void onClick(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
