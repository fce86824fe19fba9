/*
 * Wraps one shared voice engine so the app can join team or national voice rooms, control the
 * microphone, speaker and background music, and leave a room. init must run first: it binds the
 * engine to the activity and sets the app credentials with the current user's id. It then installs
 * the Notify callback receiver and starts a half-second timer whose messages make the handler call
 * the engine's Poll. Until init runs, each engine wrapper method returns -1 without touching the
 * engine. mRoomId holds the current room: joins set it, a successful quit callback clears it, and
 * exitRoom uses it to silence audio and ask to leave, with Notify retrying failed quits.
 */
package com.dravibex.pipihappy.core.manager.chat;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.gcloud.voice.IGCloudVoiceNotify;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音模块
 */
public class GVoiceManager {

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile GVoiceManager instance = null;
    public static final String TAG = GVoiceManager.class.getSimpleName();

    private static String appID = "YOUR_APP_ID";// 从语音官网上分配的 appID
    private static String appKey = "YOUR_APP_KEY";
    /**
     * Rebuilt from the current user's numeric id on each init and passed with the app info.
     */
    private String openID;
    private String mRoomId;// 房间id
    private GCloudVoiceEngine mGCloudEngine = null;
    /**
     * Counts failed quit callbacks in a row; exitRoom resets it before each quit request and
     * OnQuitRoom compares it against 3.
     */
    private int mExitRoomNum = 0;// 退出房间次数
    private OnExitRoomListener mOnExitRoomListener;// 退出房间监听
    /**
     * Gets the join, quit and member-voice callbacks that Notify forwards; may be null, and each
     * forward checks for that.
     */
    GVoiceEventListener mGVoiceEventListener;

    /**
     * Used for national joins, for the quit request from exitRoom and for each quit retry.
     */
    public static final int MS_TIME_OUT = 6000;
    /**
     * exitRoom also uses this minimum for the speaker volume.
     */
    public static final int MIC_VOLUME_MIN = 0;
    public static final int MIC_VOLUME_MAX = 150;

    //GVoiceManager实例
    public static GVoiceManager getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads from each constructing one.
        if (instance == null) {
            synchronized (GVoiceManager.class) {
                if (instance == null) {
                    instance = new GVoiceManager();
                }
            }
        }
        return instance;
    }
    //创建一个语音实例
    private GVoiceManager() {
    }
    //初始化语音功能，和GVoiceEngine的init（）。是自己封装的一个
    public void init(Activity context, GVoiceEventListener gVoiceEventListener) {
        // Both the application context and the activity itself are handed to the engine.
        GCloudVoiceEngine.getInstance().init(context.getApplicationContext(), context);
        mGVoiceEventListener = gVoiceEventListener;
        // The listener is stored before the engine is set up and the poll timer starts.
        initGVoiceEngine();
    }

    // 初始化Voice参数
    private void initGVoiceEngine() {
        mGCloudEngine = GCloudVoiceEngine.getInstance();
        // 每次初始化都取当前用户的id，换了账号也跟着变
        openID = "" + AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId();
        mGCloudEngine.SetAppInfo(appID, appKey, openID);
        mGCloudEngine.SetServerInfo("udp://cn.voice.gcloudcs.com:10001");//语音的服务器是哪个。
        mGCloudEngine.Init();//初始化语音的SDK。
        mGCloudEngine.SetMode(4);
        // Notify is an inner class, so its callbacks read and change this manager's room id, retry
        // counter and listeners.
        Notify notify = new Notify();
        mGCloudEngine.SetNotify(notify);
        // 构造定时器
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so it only posts a message;
                // Poll itself then runs on the handler's thread.
                Message message = new Message();
                message.what = 1;
                // 发送消息
                handler.sendMessage(message);
            }
        };
        // 新建一个定时器
        Timer timer = new Timer(true);
        // Poll消息循环，设置定时器频率。
        timer.schedule(task, 500, 500);
    }

    /**
     * 加入小队语音房间
     *
     * @param roomId  房间id
     * @param timeout ms
     */
    public int joinTeamRoom(String roomId, int timeout) {
        int ret = 0;
        // init has not run yet; every wrapper below uses the same guard and returns -1.
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        // Recorded before the join result is known, so a later exitRoom targets this room even if
        // the join fails.
        mRoomId = roomId;
        // The engine's return code is logged and returned unchanged; timeout is in milliseconds.
        ret = mGCloudEngine.JoinTeamRoom(roomId, timeout);
        Logger.log(3, "加入小队房间的结果" + ret);
        return ret;
    }

    /**
     * 加入国战语音房间
     *
     * @param roomId       房间id
     * @param isRoomMaster 是否是房主
     */
    public int joinNationalRoom(String roomId, boolean isRoomMaster) {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        mRoomId = roomId;
        // The master joins as anchor (role 1), everyone else as audience (role 2).
        if (isRoomMaster) {
            // Timeout is fixed at MS_TIME_OUT, 6000 ms.
            ret = mGCloudEngine.JoinNationalRoom(roomId, 1, MS_TIME_OUT);
        } else {
            ret = mGCloudEngine.JoinNationalRoom(roomId, 2, MS_TIME_OUT);
        }
        Logger.log(3, "加入国战房间的结果" + ret);
        return ret;
    }

    /**
     * @param nTimeout ms
     */
    public int quitRoom(String roomId, int nTimeout) {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        // Does not touch mRoomId; it is cleared only when OnQuitRoom reports success.
        ret = mGCloudEngine.QuitRoom(roomId, nTimeout);
        Logger.log(3, "退出房间的结果" + ret);
        return ret;
    }

    public int openMic() {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        ret = mGCloudEngine.OpenMic();
        Logger.log(3, "打开麦的结果" + ret);
        return ret;
    }

    /**
     * @param vol 取值范围0-150
     */
    public int setMicVolume(int vol) {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        ret = mGCloudEngine.SetMicVolume(vol);
        Logger.log(3, "设置麦克风音量的结果" + ret);
        return ret;
    }

    public int closeMic() {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        ret = mGCloudEngine.CloseMic();
        Logger.log(3, "关闭麦的结果" + ret);
        return ret;
    }

    public int openSpeaker() {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        ret = mGCloudEngine.OpenSpeaker();
        Logger.log(3, "打开扬声器的结果" + ret);
        return ret;
    }

    /**
     * @param vol 取值范围0-150
     */
    public int setSpeakerVolume(int vol) {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        ret = mGCloudEngine.SetSpeakerVolume(vol);
        Logger.log(3, "设置扬声器的结果" + ret);
        return ret;
    }

    public int closeSpeaker() {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        ret = mGCloudEngine.CloseSpeaker();
        Logger.log(3, "关闭扬声器的结果" + ret);
        return ret;
    }

    public int playBGM(String bgmPath) {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        // The path is set first so that StartBGMPlay plays this file; only the start result is
        // returned, and the result of SetBGMPath is ignored.
        mGCloudEngine.SetBGMPath(bgmPath);
        ret = mGCloudEngine.StartBGMPlay();
        Logger.log(3, "播放背景音乐的结果" + ret);
        return ret;
    }

    public int pauseBGMPlay() {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        ret = mGCloudEngine.PauseBGMPlay();
        Logger.log(3, "暂停播放背景音乐的结果" + ret);
        return ret;
    }

    public int resumeBGMPlay() {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        ret = mGCloudEngine.ResumeBGMPlay();
        Logger.log(3, "恢复播放背景音乐的结果" + ret);
        return ret;
    }

    public int setBGMVol(int vol) {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        ret = mGCloudEngine.SetBGMVol(vol);
        Logger.log(3, "设置播放背景音乐音量大小的结果" + ret);
        return ret;
    }

    public int getBGMPlayState() {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        // The engine's state value is returned as is.
        ret = mGCloudEngine.GetBGMPlayState();
        Logger.log(3, "获得播放背景音乐状态的结果" + ret);
        return ret;
    }

    public int changeRole(int role) {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        // Role values go through unchanged; joinNationalRoom uses 1 for the room master and 2 for
        // everyone else.
        ret = mGCloudEngine.ChangeRole(role);
        Logger.log(3, "切换角色结果" + ret);
        return ret;
    }

    public int pause() {
        int ret = 0;
        if (mGCloudEngine == null) {
            ret = -1;
            return ret;
        }
        ret = mGCloudEngine.Pause();
        Logger.log(3, "pause结果" + ret);
        return ret;
    }

    // 处理SDK消息通知
    class Notify implements IGCloudVoiceNotify {
        @Override
        public void onEvent(int type, String msg) {
        }
        //OnJoinRoom回调
        @Override
        public void OnJoinRoom(int error, String roomName, int memberID) {
            Logger.log(3, "OnJoinRoom CallBack code=" + error + " roomname:" + roomName + " memberID:" + memberID);
            if (mGVoiceEventListener != null) {
                mGVoiceEventListener.onJoinRoom(error, roomName, memberID);
            }
        }

        @Override
        public void OnStatusUpdate(int status, String roomName, int memberID) {
            Logger.log(3, "OnStatusUpdate CallBack code=" + status + " roomname:" + roomName + " memberID:" + memberID);
        }
        //OnQuitRoom回调
        @Override
        public void OnQuitRoom(int error, String roomName) {
            Logger.log(3, "OnQuitRoom CallBack code=" + error + " roomname:" + roomName);
            // 6 is the only code handled as success; any other value counts as a failed quit.
            if (error == 6) {//退出房间成功
                mRoomId = "";
                // A one-shot listener: it is cleared after it fires, so a later success does not
                // call it again.
                if (mOnExitRoomListener != null) {
                    mOnExitRoomListener.onExitRoom(true);
                    mOnExitRoomListener = null;
                }
                if (mGVoiceEventListener != null) {
                    mGVoiceEventListener.onQuitRoom(error, roomName);
                }
            } else {//退出房间失败
                // Trace after exitRoom zeroes the counter: the first failure makes it 1 and
                // retries, the second makes it 2 and retries, and the third makes it 3 and reports
                // the error code to the listener with no further retry.
                mExitRoomNum++;
                Logger.log(3, "OnQuitRoom 退出房间失败次数=" + mExitRoomNum);
                if (mExitRoomNum >= 3) {//重试3次，然后退出
                    if (mGVoiceEventListener != null) {
                        mGVoiceEventListener.onQuitRoom(error, roomName);
                    }
                } else {
                    // The retry uses the stored mRoomId, not the roomName from the callback.
                    quitRoom(mRoomId + "", MS_TIME_OUT);
                }
            }
        }

        @Override
        public void OnMemberVoice(String roomName, int memberID, int status) {
        }

        @Override
        public void OnMemberVoice(int[] members, int count) {
            // The member array and count are forwarded unchanged.
            if (mGVoiceEventListener != null) {
                mGVoiceEventListener.onMemberVoice(members, count);
            }
        }

        @Override
        public void OnUploadFile(int error, String filePath, String fileID) {
            Logger.log(3, "OnUploadFile CallBack code=" + error + " filePath:" + filePath + " fileID:" + fileID);
        }

        @Override
        public void OnDownloadFile(int error, String filePath, String fileID) {
            Logger.log(3, "OnDownloadFile CallBack code=" + error + " filePath:" + filePath + " fileID:" + fileID);
        }

        @Override
        public void OnPlayRecordedFile(int error, String filePath) {
            Logger.log(3, "OnPlayRecordedFile CallBack code=" + error + " filePath:" + filePath);
        }

        @Override
        public void OnApplyMessageKey(int error) {
            Logger.log(3, "OnApplyMessageKey CallBack code=" + error);
        }

        @Override
        public void OnSpeechToText(int error, String fileID, String result) {
            Logger.log(3, "OnSpeechToText CallBack code=" + error + " fileID:" + fileID + " result:" + result);
        }

        @Override
        public void OnStreamSpeechToText(int error, int reqID, String puskey, String result) {
        }

        @Override
        public void OnRecording(char[] pAudioData, int nDataLength) {
            Logger.log(3, "OnRecording CallBack  nDataLength:" + nDataLength);
        }

        @Override
        public void OnRoleChanged(int code, String fileID, int memberID, int role) {
        }
    }

    // 对Poll()函数的定时调用
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Messages only come from the timer, which starts after mGCloudEngine has been
                    // assigned.
                    mGCloudEngine.Poll();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Called with true from OnQuitRoom on a successful quit, then dropped.
     */
    public interface OnExitRoomListener {
        void onExitRoom(boolean isSuccess);
    }

    public void exitRoom() {
        Logger.log(3, TAG + "->exitRoom()->roomId=" + mRoomId);
        // A null or empty id does nothing; after a successful quit mRoomId is "", so calling this
        // again does not send a second quit.
        if (!TextUtils.isEmpty(mRoomId)) {
            // Local audio is paused and muted before the quit request; the result of each call is
            // ignored.
            pause();//暂停语音
            setMicVolume(MIC_VOLUME_MIN);//麦克风音量置零
            setSpeakerVolume(MIC_VOLUME_MIN);//扬声器音量置零
            closeMic();//关闭麦克风
            closeSpeaker();//关闭扬声器
            pauseBGMPlay();//暂停背景音乐
            // 请求退出房间
            mExitRoomNum = 0;
            // The counter was zeroed just above, so Notify's limit of three failures counts from
            // this request.
            quitRoom(mRoomId + "", MS_TIME_OUT);
        }
    }

    public void setRoomInfo(String teamRoomId) {
        // Sets the room id without joining, so a later exitRoom quits this room.
        this.mRoomId = teamRoomId;
    }

    public String getRoomId() {
        return mRoomId;
    }
}
