package com.dravibex.pipihappy.ui;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要运行时权限的界面：requestPermission 申请，得到的权限经 onGranted 回调
 */
public class PermissionActivity extends BaseActivity {

    private static final int REQUEST_CODE_PERMISSION = 1;

    /**
     * 已全部授予时直接回调 onGranted，否则向系统申请未授予的权限
     */
    protected void requestPermission(String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            onGranted(permissions);
        } else {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        // 只把用户授予的权限交给 onGranted，一个都没授予则不回调
        List<String> granted = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            onGranted(granted.toArray(new String[0]));
        }
    }

    /**
     * 权限已授予，子类在此继续它的操作
     */
    protected void onGranted(String[] permissions) {
    }
}
