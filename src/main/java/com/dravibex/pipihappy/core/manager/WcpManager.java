/*
 * Runs the long connection to the wcp server through VCInterface. connectServer runs connectSvr on
 * a single-thread executor with the current user's ip and port, and WcpVCListener hands responses
 * back to onRecvData on the UI thread. A connect result of 0 sets the connected flag and sends
 * login. A login result of 0 sets the online state to 1, sends a heartbeat and requests offline
 * messages. Each heartbeat starts a 10-second timeout that the alive response cancels; if it
 * expires, reconnect runs. A login result of 1 signs the user out and shows KickOffActivity when
 * the app is in the foreground.
 */
package com.dravibex.pipihappy.core.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.dravibex.library.util.common.AppHelper;
import com.dravibex.library.util.log.Logger;
import com.dravibex.library.util.timeout.TimeoutHelper;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppConfig;
import com.dravibex.pipihappy.core.AppPreference;
import com.dravibex.pipihappy.core.entity.user.UserInfo;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.ui.KickOffActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import wcp.voicechat.cn.wcpproxy.VCCallbackInterface;
import wcp.voicechat.cn.wcpproxy.VCInterface;

public class WcpManager extends BaseManager implements TimeoutHelper.OnTimeoutCallback<Integer> {
    private static final String TAG = WcpManager.class.getSimpleName();
    private VCInterface vcInterface = null;
    private VCCallbackInterface jniCallback = null;
    /**
     * Set to true only by a connect result of 0; it gates both submitRequest and disconnectSvr.
     */
    private boolean mFlagConnectSuccess = false;//标志连接服务器是否成功
    /**
     * Timeouts are keyed by packet id; only the heartbeat request id is used.
     */
    private TimeoutHelper<Integer> mTimeoutHelper;//用于监听发包
    /**
     * Captured by connectServer; login and sendAlive read it, so they depend on an earlier
     * connectServer with a valid user.
     */
    private UserInfo mUserInfo;
    private ExecutorService mSingleThreadPool;


    @Override
    public void onManagerCreate(AppApplication application) {
        initClient();
    }

    private void initClient() {
        vcInterface = new VCInterface();
        jniCallback = new VCCallbackInterface();
        jniCallback.setCallbackListener(new WcpVCListener());
        vcInterface.initClient(jniCallback, 0);
        mTimeoutHelper = new TimeoutHelper<Integer>();
        mTimeoutHelper.setCallback(this);
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }


    /**
     * 设置连接服务器状态
     * @param connected
     */
    public void setFlagConnectSuccess(boolean connected) {
        this.mFlagConnectSuccess = connected;
    }

    /**
     * 获取连接服务器状态
     */
    public boolean isConnectSuccess() {
        return mFlagConnectSuccess;
    }

    /**
     * 连接服务器
     *
     */
    public void connectServer() {
        mUserInfo = getApplication().getManager(UserInfoManager.class).getCurrentUserInfo();
        // No user, or a user id of 0, means no connect attempt.
        if (mUserInfo == null || mUserInfo.getUserId() == 0) {
            return;
        }

        if (mSingleThreadPool != null) {
            // Interrupts any pending connect task, so each call starts on a fresh executor.
            mSingleThreadPool.shutdownNow();
        }
        mSingleThreadPool = Executors.newSingleThreadExecutor();
        mSingleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Logger.log(3, TAG + "->connectServer(),ip:" + mUserInfo.getIp() + ",port:" + mUserInfo.getPort());
                // An empty ip makes the task do nothing.
                if (!TextUtils.isEmpty(mUserInfo.getIp())) {
                    vcInterface.connectSvr(mUserInfo.getIp(), mUserInfo.getPort());
                }
            }
        });
    }

    /**
     * 发送登录请求
     *
     */
    public void login() {
        try {
            JSONObject jsObj = new JSONObject();
            // Login packet: id 103, the user id as "uid", and the fields in the nested object "d".
            jsObj.put("id", PackConstant.CLIENT_USER_PACK_LOGIN_REQ);
            jsObj.put("uid", mUserInfo.getUserId());
            JSONObject childObj = new JSONObject();
            childObj.put("ak", mUserInfo.getCheckKey());
            childObj.put("os", 1);
            childObj.put("cv", AppConfig.CLIENT_VERSION);
            childObj.put("dev_id", "");
            childObj.put("app_type", 1);//应用类型
            jsObj.put("d", childObj);

            Logger.log(3, TAG + "->login()->uid:" + mUserInfo.getUserId());
            submitRequest(jsObj);
        } catch (Exception e) {
        }

    }

    /**
     * 发送心跳包
     */
    public void sendAlive() {
        Logger.log(3, TAG + "->sendAlive()");
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("id", PackConstant.CLIENT_USER_PACK_ALIVE_REQ);
            jsObj.put("uid", mUserInfo.getUserId());
            // The timeout is started before sending, so it runs even if submitRequest only
            // triggers a reconnect. 10 * 1000 = 10000 ms.
            mTimeoutHelper.start(PackConstant.CLIENT_USER_PACK_ALIVE_REQ, 10 * 1000);//心跳包10秒未回则重连
            submitRequest(jsObj);
        } catch (Exception e) {
        }
    }


    public void onRecvData(String recvData) {
        try {
            JSONObject jsonObject = new JSONObject(recvData);
            int pkId = jsonObject.getInt("id");
            // -1 stands in when "result" is absent, so such connect and login replies take the
            // failure branches.
            int result = -1;
            if (jsonObject.has("result")) {
                result = jsonObject.getInt("result");
            }

            switch (pkId) {
                case PackConstant.CLIENT_USER_PACK_LOGIN_RES:
                    //登录返回
                    if (result == 0) {
                        AppApplication.getInstance().setOnlineState(1);
                        sendAlive();//发送保活
                        AppApplication.getInstance().getManager(ChatManager.class).requestOfflineMsg();//拉取离线消息
                    } else {
                        // Must come before the flag is cleared, because disconnectSvr calls the
                        // native disconnect only while the flag is true.
                        disconnectSvr();//断开连接
                        setFlagConnectSuccess(false);
                        AppApplication.getInstance().setOnlineState(0);
                        if (result == 1) {//踢人
                            AppApplication.getInstance().getManager(UserInfoManager.class).cancelUserInfo();
                            // Stays true if the app is in the background; in the foreground it is
                            // reset below and the screen is shown at once.
                            AppPreference.setBooleanValue("key_kick_off", true);


                            //如果在前台，跳转到另外地方登录页面
                            if (!AppHelper.isBackground(getApplication())) {
                                Logger.log(3, TAG + ",App在前台");
                                AppPreference.setBooleanValue("key_kick_off", false);
                                Intent intent = new Intent(getApplication(), KickOffActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Needed because the activity is started from the application
                                // context rather than from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplication().startActivity(intent);
                            }
                        }
                    }
                    break;
                case PackConstant.CLIENT_USER_PACK_ALIVE_RES:
                    //保活返回
                    mTimeoutHelper.cancel(PackConstant.CLIENT_USER_PACK_ALIVE_REQ);
                    break;
                case PackConstant.CLIENT_USER_PACK_CONNECT_SERVICE_RES:
                    //连接服务器结果
                    if (result == 0) { //连接成功
                        setFlagConnectSuccess(true);
                        //发送登录
                        login();

                    } else {//连接失败
                        AppApplication.getInstance().setOnlineState(0);
                        setFlagConnectSuccess(false);
                        // Lets a queued task finish but accepts no new ones; the next
                        // connectServer replaces the executor anyway.
                        mSingleThreadPool.shutdown();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the packet was sent. When not connected, the packet is dropped and a
     * reconnect starts, so the caller must send it again.
     */
    public boolean submitRequest(JSONObject object) {
        boolean isSuccess = false;
        if (!mFlagConnectSuccess) {//未连接
            Logger.log(3, TAG + ",wcp未链接");
            disconnectSvr();  //断开连接
            connectServer();  //连接
        } else {
            vcInterface.sendRequest(object.toString());
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 断开连接服务器
     */
    public void disconnectSvr() {
        try {
            if (isConnectSuccess()) {
                vcInterface.disconnectSvr();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeout(TimeoutHelper<Integer> helper, Integer key) {
        // Cleared first so that the reconnect's next heartbeat can start a fresh timeout under the
        // same key.
        mTimeoutHelper.cancel(key);
        // The Integer key is unboxed and compared with the int constant.
        if (key == PackConstant.CLIENT_USER_PACK_ALIVE_REQ) {//心跳包超时
            Logger.log(3, TAG + ",心跳包超时");
            reconnect();
        }
    }

    /**
     * 重连
     */
    public void reconnect() {
        // Disconnect runs while the flag may still be true, so the native link is actually closed
        // before the flag is cleared.
        disconnectSvr();
        AppApplication.getInstance().setOnlineState(0);
        setFlagConnectSuccess(false);
        mSingleThreadPool.shutdown();
        connectServer();
    }
}
