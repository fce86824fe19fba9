/*
 * Drives the GVoiceManager singleton through a room's life and checks what reaches the listener
 * registered in setUp, which records each join and quit as a "join|quit code room" string in
 * events. The tests wait on those strings rather than on return values, because the engine reports
 * room results later, through its Poll calls. The failing-quit test turns the engine's static
 * quit-failure switch on and calls Poll by hand, so tearDown must turn it back off for the tests
 * that follow.
 */
package com.dravibex.pipihappy.chat;

import android.app.Activity;

import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.manager.chat.GVoiceEventListener;
import com.dravibex.pipihappy.core.manager.chat.GVoiceManager;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * GVoiceManager's room, microphone, speaker and background music calls reach the voice
 * engine stand-in, whose results come back through its Poll loop.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {
    /**
     * Filled from engine callbacks and read by waitFor; JUnit makes a new test instance, and so a
     * new list, for each test.
     */
    private final List<String> events = new ArrayList<>();
    private GVoiceManager voice;

    @Before
    public void setUp() {
        voice = GVoiceManager.getInstance();
        // init runs before every test with a fresh listener, because the manager is one shared
        // instance across tests.
        voice.init(Robolectric.buildActivity(Activity.class).create().get(), new GVoiceEventListener() {
            @Override
            public void onJoinRoom(int errorCode, String roomName, int memberId) {
                events.add("join " + errorCode + " " + roomName);
            }

            @Override
            public void onQuitRoom(int errorCode, String roomName) {
                events.add("quit " + errorCode + " " + roomName);
            }

            @Override
            public void onMemberVoice(int[] members, int count) {
            }
        });
    }

    @After
    public void tearDown() {
        GCloudVoiceEngine.setQuitFails(false);
    }

    @Test
    public void joinTalkAndLeaveARoom() {
        assertEquals(0, voice.joinTeamRoom("pp_1", GVoiceManager.MS_TIME_OUT));
        TestSupport.waitFor(() -> events.contains("join 1 pp_1"));
        // new int[10] is ten zeros, so each of the ten calls, made in this order after the join,
        // must return 0.
        assertArrayEquals(new int[10], new int[]{voice.openMic(), voice.setMicVolume(GVoiceManager.MIC_VOLUME_MAX),
                voice.openSpeaker(), voice.setSpeakerVolume(GVoiceManager.MIC_VOLUME_MAX), voice.playBGM("bgm.mp3"),
                voice.setBGMVol(80), voice.pauseBGMPlay(), voice.resumeBGMPlay(), voice.getBGMPlayState(),
                voice.changeRole(1)});
        voice.exitRoom();
        // The quit is reported with code 6, and afterwards the manager reports an empty room id.
        TestSupport.waitFor(() -> events.contains("quit 6 pp_1"));
        assertEquals("", voice.getRoomId());
    }

    @Test
    public void voiceUsesTheUserSignedInWhenItStarts() {
        int userId = TestSupport.signIn("13500000021", "语音");
        // init reads the signed-in user at the moment it runs, so signIn must come before it.
        voice.init(Robolectric.buildActivity(Activity.class).create().get(), null);
        assertEquals("" + userId, ReflectionHelpers.getField(voice, "openID"));
    }

    @Test
    public void failedQuitIsTriedThreeTimesThenGivenUp() {
        voice.joinNationalRoom("pp_2", true);
        TestSupport.waitFor(() -> events.contains("join 1 pp_2"));
        events.clear();
        GCloudVoiceEngine.setQuitFails(true);
        voice.exitRoom();
        // 测试自己代替定时器调用Poll：每次Poll交出上一次退出请求的结果
        GCloudVoiceEngine engine = GCloudVoiceEngine.getInstance();
        engine.Poll();
        engine.Poll();
        assertEquals(emptyList(), events);
        // Only after the fourth Poll does the give-up reach the listener, as a single "quit 5"
        // event, and the room id is kept because the room was never left.
        engine.Poll();
        engine.Poll();
        assertEquals(asList("quit 5 pp_2"), events);
        assertEquals("pp_2", voice.getRoomId());
    }
}
