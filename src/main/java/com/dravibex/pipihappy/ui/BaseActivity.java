package com.dravibex.pipihappy.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 所有界面的基类：提示、进度对话框，以及把QQ分享结果转给分享监听
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * ShareDialog 分享前设置、销毁时清除；QQ的分享结果经 onActivityResult 交给它
     */
    private static IUiListener sQqShareListener;

    public static void setQqShareListener(IUiListener listener) {
        sQqShareListener = listener;
    }

    public static void cancelQqShareListener() {
        sQqShareListener = null;
    }

    public Activity getActivity() {
        return this;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 创建（不显示）一个带提示文字的进度对话框
     */
    public ProgressDialog createProgressDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sQqShareListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, sQqShareListener);
        }
    }
}
