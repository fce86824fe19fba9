// Stand-in for the GCloudVoice engine (voice server and device, not served); see README.
package com.tencent.gcloud.voice;

/**
 * Stand-in for the GCloudVoice SDK's callback interface (the SDK is not served): the callbacks
 * GVoiceManager's Notify implements. GCloudVoiceEngine.Poll() delivers them.
 */
public interface IGCloudVoiceNotify {
    void onEvent(int type, String msg);

    void OnJoinRoom(int code, String roomName, int memberID);

    void OnStatusUpdate(int status, String roomName, int memberID);

    void OnQuitRoom(int code, String roomName);

    void OnMemberVoice(String roomName, int memberID, int status);

    void OnMemberVoice(int[] members, int count);

    void OnUploadFile(int code, String filePath, String fileID);

    void OnDownloadFile(int code, String filePath, String fileID);

    void OnPlayRecordedFile(int code, String filePath);

    void OnApplyMessageKey(int code);

    void OnSpeechToText(int code, String fileID, String result);

    void OnStreamSpeechToText(int code, int reqID, String puskey, String result);

    void OnRecording(char[] pAudioData, int nDataLength);

    void OnRoleChanged(int code, String fileID, int memberID, int role);
}
