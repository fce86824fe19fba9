/*
 * Maps server account error codes, plus one local code for network failure, to string resource ids
 * that can be shown to the user.
 */
package com.dravibex.pipihappy.core.manager.user;

import com.dravibex.pipihappy.R;

public class UserApiErrCode {
    /**
     * Callers substitute this value when the request returned no result at all.
     */
    public static final int NET_ERROR = -1;             //自定义，表示网络请求失败
    public final static int REQUEST_OFTEN = 102001;     //请求验证码过于频繁
    public final static int VERIFY_CODE_FAIL = 102002;  //验证码校验失败
    public final static int ACCOUNT_NOT_EXIST = 102003; //该账号不存在
    public final static int PASSWORD_ERROR = 102005;      //密码错误
    public final static int SEND_CODE_FAIL = 102006;    //短信验证码下发失败
    public final static int VERIFY_CODE_OUT_TIME = 102007;  //短信验证码已过期
    public final static int ACCOUNT_EXIST = 102008;     //该账号已存在

    public static int buildMsg(int errCode) {
        // The default applies to any code without a case. For example, 0 and 102004 both return
        // error_unknown.
        int msgId = R.string.error_unknown;
        switch (errCode) {
            case NET_ERROR:
                msgId = R.string.error_net_error;
                break;
            case REQUEST_OFTEN:
                msgId = R.string.error_request_often;
                break;
            case VERIFY_CODE_FAIL:
                msgId = R.string.error_verify_code_fail;
                break;
            case ACCOUNT_NOT_EXIST:
                msgId = R.string.error_account_not_exist;
                break;
            case PASSWORD_ERROR:
                msgId = R.string.error_password_error;
                break;
            case SEND_CODE_FAIL:
                msgId = R.string.error_send_code_fail;
                break;
            case VERIFY_CODE_OUT_TIME:
                msgId = R.string.error_verify_code_out_time;
                break;
            case ACCOUNT_EXIST:
                msgId = R.string.error_account_exist;
                break;
        }

        return msgId;
    }
}
