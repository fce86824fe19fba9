// Stand-in for the QQ SDK (a sign-in service, not served); see README.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Stand-in for the QQ SDK's profile request: answers the profile a test gave
 * (Tencent.setProfile), else onCancel.
 */
public class UserInfo {
    /**
     * Token is ignored here; nothing is requested.
     */
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (Tencent.getProfile() == null) {
            listener.onCancel();
        } else {
            listener.onComplete(Tencent.getProfile());
        }
    }
}
