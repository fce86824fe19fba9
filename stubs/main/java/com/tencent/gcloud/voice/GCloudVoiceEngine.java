// Stand-in for the GCloudVoice engine (voice server and device, not served); see README.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GCloudVoice engine (not served; a voice server and a device), with the calls
 * GVoiceManager makes. Every call returns 0. As with the real engine, results come back only
 * through Poll(): OnJoinRoom(1, room, 0) after a join and OnQuitRoom(6, room) after a quit
 * (5 instead while a test has called setQuitFails(true)).
 */
public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine sInstance = new GCloudVoiceEngine();
    private static boolean sQuitFails;
    private final List<Runnable> mPending = new ArrayList<>();
    private IGCloudVoiceNotify mNotify;

    public static GCloudVoiceEngine getInstance() {
        return sInstance;
    }

    /**
     * 测试用：true 时之后的退出房间都回调失败
     */
    public static void setQuitFails(boolean fails) {
        sQuitFails = fails;
    }

    public int init(Context context, Activity activity) {
        return 0;
    }

    public int SetAppInfo(String appID, String appKey, String openID) {
        return 0;
    }

    public int SetServerInfo(String url) {
        return 0;
    }

    public int Init() {
        return 0;
    }

    public int SetMode(int mode) {
        return 0;
    }

    public int SetNotify(IGCloudVoiceNotify notify) {
        mNotify = notify;
        return 0;
    }

    /**
     * 回调里再发的请求（如退出重试）在下一次 Poll 时回调
     */
    public int Poll() {
        List<Runnable> events = new ArrayList<>(mPending);
        mPending.clear();
        for (Runnable event : events) {
            event.run();
        }
        return 0;
    }

    public int JoinTeamRoom(final String roomName, int msTimeout) {
        mPending.add(() -> mNotify.OnJoinRoom(1, roomName, 0));
        return 0;
    }

    /**
     * Role and timeout are ignored: the join always succeeds on the next Poll, while the real
     * engine joins with the given role.
     */
    public int JoinNationalRoom(String roomName, int role, int msTimeout) {
        return JoinTeamRoom(roomName, msTimeout);
    }

    public int QuitRoom(final String roomName, int msTimeout) {
        final int code = sQuitFails ? 5 : 6;
        mPending.add(() -> mNotify.OnQuitRoom(code, roomName));
        return 0;
    }

    public int OpenMic() {
        return 0;
    }

    public int SetMicVolume(int vol) {
        return 0;
    }

    public int CloseMic() {
        return 0;
    }

    public int OpenSpeaker() {
        return 0;
    }

    public int SetSpeakerVolume(int vol) {
        return 0;
    }

    public int CloseSpeaker() {
        return 0;
    }

    public int SetBGMPath(String path) {
        return 0;
    }

    public int StartBGMPlay() {
        return 0;
    }

    public int PauseBGMPlay() {
        return 0;
    }

    public int ResumeBGMPlay() {
        return 0;
    }

    public int SetBGMVol(int vol) {
        return 0;
    }

    public int GetBGMPlayState() {
        return 0;
    }

    public int ChangeRole(int role) {
        return 0;
    }

    public int Pause() {
        return 0;
    }
}
