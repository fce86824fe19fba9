/*
 * Keeps the logged-in user's session in memory, stores it in the User table, and drives phone
 * login, verification codes, registration, third-party login and password reset. Each request
 * method fills a requester's fields and posts it. Its callback then reports either (0, 0) or (-1,
 * a message id) to the LoginStateChangeListener. Successful login, registration and third-party
 * login go through saveUserInfo, which makes the user current, connects the server through
 * mWcpManager and writes the row with isUsing set to 1. loadUserInfo restores that row on a later
 * start. Both methods need mWcpManager to be set before they run.
 */
package com.dravibex.pipihappy.core.manager.user;

import com.dravibex.library.util.common.MD5Util;
import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppPreference;
import com.dravibex.pipihappy.core.entity.user.UserInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.login.FindPwdRequester;
import com.dravibex.pipihappy.core.http.requester.login.GetVerifyCodeRequester;
import com.dravibex.pipihappy.core.http.requester.login.PhoneLoginRequester;
import com.dravibex.pipihappy.core.http.requester.login.PhoneRegisterRequester;
import com.dravibex.pipihappy.core.http.requester.login.ThirdLoginRequester;
import com.dravibex.pipihappy.core.manager.BaseManager;
import com.dravibex.pipihappy.core.manager.WcpManager;
import com.dravibex.pipihappy.db.DBHelper;
import com.dravibex.pipihappy.db.User;
import com.dravibex.pipihappy.db.UserDao;

import java.util.List;

public class UserInfoManager extends BaseManager {

    @AppApplication.Manager
    WcpManager mWcpManager;

    /**
     * Origin codes. thirdLogin sends its origin argument to the server and saves it in preferences
     * on success.
     */
    public static final int USER_ORIGIN_QQ = 1;
    public static final int USER_ORIGIN_WECHAT = 2;
    private final String TAG = UserInfoManager.class.getSimpleName();
    /**
     * Holds the row last read by loadUserInfo. Nothing else in this class assigns it.
     */
    private User mUser;
    private UserInfo mCurrentUserInfo;

    @Override
    public void onManagerCreate(AppApplication application) {

    }

    @Override
    public void onAllManagerCreated() {
        super.onAllManagerCreated();
    }

    /**
     * 获取当前用户数据
     */
    public UserInfo getCurrentUserInfo() {
        // Never returns null. After cancelUserInfo it creates a blank UserInfo, so callers should
        // check its fields rather than test for null.
        if (null == mCurrentUserInfo) {
            mCurrentUserInfo = new UserInfo();
        }
        Logger.log(0, TAG + "->getCurrentUserInfo()->CurrentUserInfo:" + mCurrentUserInfo);
        return mCurrentUserInfo;
    }

    /**
     * 加载本地缓存的用户数据
     */
    public void loadUserInfo() {
        Logger.log(0, TAG + "->loadUserInfo()");
        UserDao userDao = DBHelper.getDaoSession().getUserDao();
        // Finds rows flagged as in use. If several match, the first one wins.
        List<User> userList = userDao.queryRaw("where IS_USING=?", "1");
        if ((userList != null) && (userList.size() > 0)) {
            mUser = userList.get(0);

            if (null == mCurrentUserInfo) {
                mCurrentUserInfo = new UserInfo();
            }
            // Only these five fields and isUsing are restored. Any other UserInfo fields keep
            // their defaults.
            mCurrentUserInfo.setUserId(mUser.getUserId());
            mCurrentUserInfo.setAccountNum(mUser.getAccountNum());
            mCurrentUserInfo.setCheckKey(mUser.getCheckKey());
            mCurrentUserInfo.setIp(mUser.getIp());
            mCurrentUserInfo.setPort(mUser.getPort());
            mCurrentUserInfo.isUsing = mUser.getIsUsing();

            Logger.log(0, TAG + "->loadUserInfo()->mUser:" + mUser.toString());
            Logger.log(0, TAG + "->loadUserInfo()->CurrentUserInfo:" + mCurrentUserInfo.toString());
            if (null != mCurrentUserInfo) {
                mWcpManager.connectServer();
            }
        }
    }

    /**
     * 保存用户数据
     */
    public void saveUserInfo(UserInfo userInfo) {
        // Marks the user as in use before saving, so that the IS_USING query in loadUserInfo finds
        // this row on the next start.
        userInfo.isUsing = 1;
        mCurrentUserInfo = userInfo;
        // The connection is opened before the database write, so it starts even if that write
        // fails.
        mWcpManager.connectServer();

        UserDao userDao = DBHelper.getDaoSession().getUserDao();
        User user = new User();
        user.setUserId(userInfo.getUserId());
        user.setAccountNum(userInfo.getAccountNum());
        user.setCheckKey(userInfo.getCheckKey());
        user.setIp(userInfo.getIp());
        user.setPort(userInfo.getPort());
        user.setIsUsing(userInfo.isUsing);
        userDao.insertOrReplace(user);
    }

    /**
     * 退出登录移除用户数据
     */
    public void cancelUserInfo() {
        // Clears the session in memory and deletes every User row, so the next loadUserInfo call
        // finds nothing.
        mCurrentUserInfo = null;

        UserDao userDao = DBHelper.getDaoSession().getUserDao();
        userDao.deleteAll();
    }

    /**
     * 手机号登录
     *
     * @param accountNum
     * @param smsCode
     * @param loginStateChangeListener
     */
    public void phoneLogin(final String accountNum, final String smsCode, final LoginStateChangeListener loginStateChangeListener) {
        PhoneLoginRequester request = new PhoneLoginRequester(new OnResultListener<UserInfo>() {
            @Override
            public void onResult(BaseResult result, UserInfo data) {
                // Success requires a non-null result with code 0. Only then is the returned user
                // saved as the session.
                if ((result != null) && (result.getResult() == 0)) {
                    saveUserInfo(data);
                    loginStateChangeListener.onLoginStateChanged(0, 0);
                } else {
                    // For example, a result with code 102005 reports (-1,
                    // R.string.error_password_error), and a null result reports (-1,
                    // R.string.error_net_error).
                    loginStateChangeListener.onLoginStateChanged(-1, UserApiErrCode.buildMsg((result == null) ? UserApiErrCode.NET_ERROR : result.getResult()));
                }
            }
        });
        request.accountNum = accountNum;
        request.smsCode = smsCode;
        request.doPost();
    }

    /**
     * 获取短信验证码
     *
     * @param accountNum
     * @param loginStateChangeListener
     */
    public void getVerifyCode(final String accountNum, final LoginStateChangeListener loginStateChangeListener) {
        GetVerifyCodeRequester getVerifyCodeRequester = new GetVerifyCodeRequester(new OnResultListener<Void>() {
            @Override
            public void onResult(BaseResult result, Void data) {
                if ((result != null) && (result.getResult() == 0)) {
                    // Success here only means the code was sent. No session state changes.
                    loginStateChangeListener.onLoginStateChanged(0, 0);
                } else {
                    loginStateChangeListener.onLoginStateChanged(-1, UserApiErrCode.buildMsg((result == null) ? UserApiErrCode.NET_ERROR : result.getResult()));
                }
            }
        });
        getVerifyCodeRequester.accountNum = accountNum;
        getVerifyCodeRequester.doPost();
    }

    public void phoneRegister(final String accountNum, final int smsCode, String password, final String nickname, final int gender, final LoginStateChangeListener loginStateChangeListener) {
        PhoneRegisterRequester phoneRegisterRequester = new PhoneRegisterRequester(new OnResultListener<UserInfo>() {
            @Override
            public void onResult(BaseResult result, UserInfo data) {
                if ((result != null) && (result.getResult() == 0)) {
                    saveUserInfo(data);
                    loginStateChangeListener.onLoginStateChanged(0, 0);
                } else {
                    loginStateChangeListener.onLoginStateChanged(-1, UserApiErrCode.buildMsg((result == null) ? UserApiErrCode.NET_ERROR : result.getResult()));
                }
            }
        });
        phoneRegisterRequester.accountNum = accountNum;
        phoneRegisterRequester.smsCode = smsCode;
        // The password is MD5-hashed before it is sent, and the SMS code travels as an int.
        phoneRegisterRequester.password = MD5Util.md5(password);
        phoneRegisterRequester.nickname = nickname;
        phoneRegisterRequester.gender = gender;
        phoneRegisterRequester.doPost();
    }

    public void thirdLogin(final String accountNum, final int origin, final String nickname, final int gender, final LoginStateChangeListener listener) {
        ThirdLoginRequester requester = new ThirdLoginRequester(new OnResultListener<UserInfo>() {
            @Override
            public void onResult(BaseResult result, UserInfo data) {
                if ((result != null) && (result.getResult() == 0)) {
                    saveUserInfo(data);

                    //保存登录方式
                    AppPreference.setIntValue("key_game_login_origin", origin);

                    listener.onLoginStateChanged(0, 0);
                } else {
                    listener.onLoginStateChanged(-1, UserApiErrCode.buildMsg((result == null) ? UserApiErrCode.NET_ERROR : result.getResult()));
                }
            }
        });
        requester.accountNum = accountNum;
        requester.userOrigin = origin;
        requester.nickname = nickname;
        requester.gender = gender;
        requester.doPost();
    }

    public void forgetPwd(String accountNum, int smsCode, String password, final LoginStateChangeListener listener) {
        FindPwdRequester findPwdRequester = new FindPwdRequester(new OnResultListener<Void>() {
            @Override
            public void onResult(BaseResult result, Void data) {
                if ((result != null) && (result.getResult() == 0)) {
                    listener.onLoginStateChanged(0, 0);
                } else {
                    listener.onLoginStateChanged(-1, UserApiErrCode.buildMsg((result == null) ? UserApiErrCode.NET_ERROR : result.getResult()));
                }
            }
        });
        findPwdRequester.accountNum = accountNum;
        findPwdRequester.smsCode = smsCode;
        // The password is hashed the same way as in phoneRegister. Success leaves the current
        // session untouched.
        findPwdRequester.password = MD5Util.md5(password);
        findPwdRequester.doPost();
    }
}
