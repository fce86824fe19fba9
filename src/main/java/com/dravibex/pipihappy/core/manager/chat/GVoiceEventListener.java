/*
 * Callbacks for voice-room events: joining or leaving a named room with an error code, and voice
 * activity reported for an array of members with a count.
 */
package com.dravibex.pipihappy.core.manager.chat;

public interface GVoiceEventListener {
    public void onJoinRoom(int errorCode, final String roomName, final int memberId);
    public void onQuitRoom(int errorCode, final String roomName);
    void onMemberVoice(int[] members, int count);

}
