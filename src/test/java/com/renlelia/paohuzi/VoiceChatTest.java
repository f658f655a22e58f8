/*
 * Robolectric tests of voice chat in game rooms. They drive Helper as Lua does and watch the
 * RongIMClient connection flag, the recorder field AppActivity keeps, each MediaPlayer created,
 * and the lines sent to Lua. A test must start the game and connect before joining a room.
 * Recording needs RECORD_AUDIO granted and an AudioRecord check. Playback ends with a
 * playAudioFinish message to Lua once the main looper's clock passes the clip's length.
 */
package com.renlelia.paohuzi;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice chat in game rooms, each call started as Lua starts it, through Helper. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {

    /**
     * The exact line GameTest records when Lua is told a clip has finished playing.
     */
    private static final String FINISHED = "OCCallLuaFunc <- {\"tag\":\"playAudioFinish\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener set in setUp, one entry for every MediaPlayer created, so tests can
     * count plays.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // RCOK is static and connect() waits for it, so it starts false in every test.
        AppActivity.RCOK = false;
        // Set before any game starts, so no player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void connectNeedsTheInitFromOnCreateAndAToken() {
        RongIMClient client = RongIMClient.getInstance();
        // With the client's appKey and userId cleared, connecting can only work after the init the
        // game's onCreate performs.
        ReflectionHelpers.setField(client, "appKey", null);
        ReflectionHelpers.setField(client, "userId", null);
        GameTest.startGame();

        // An empty token must fail with the token error and leave RCOK false; the later connect
        // with a real token must still succeed.
        Helper.rongYunInit("{\"Token\":\"\"}", 1);
        GameTest.waitFor("the connect error", () -> ShadowLog.getLogsForTag("xwdebug").stream()
                .anyMatch(l -> l.msg.equals("--onError RC_CONN_TOKEN_INCORRECT")));
        assertFalse(AppActivity.RCOK);

        connect("u1");
    }

    @Test
    public void joinAnswersLuaAndAfterQuitSendingFailsWithTheServicesError() throws Exception {
        GameTest.startGame();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        connect("u1");
        Helper.joinChatRoom("{\"TargetId\":\"room1\",\"MessageCount\":10}", 5);
        assertEquals("{\"success\":true}", GameTest.luaCallback(5));
        // After answering, the app releases the Lua function reference for callback 5.
        assertTrue(GameTest.lua().contains("release function 5"));

        Helper.quitChatRoom("{\"TargetId\":\"room1\"}", 6);
        GameTest.waitFor("the quit", () -> ShadowLog.getLogsForTag("test").stream()
                .anyMatch(l -> l.msg.equals("quit success")));
        startRecording();
        Helper.stopRecord("{\"TargetId\":\"room1\",\"UserId\":\"u1\"}", 7);
        // Once the room is left, sending the clip fails with the service's status, and nothing is
        // passed on to Lua as received.
        assertEquals("{\"success\":false,\"status\":\"NOT_IN_CHATROOM\"}", GameTest.luaCallback(7));
        assertFalse(GameTest.lua().stream().anyMatch(l -> l.contains("receiveMsg")));
    }

    @Test
    public void stopRecordSendsTheClipFromTheCacheDirTellsLuaAndPlaysIt() throws Exception {
        GameTest.startGame();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        connect("u2");
        Helper.joinChatRoom("{\"TargetId\":\"room2\",\"MessageCount\":10}", 8);
        GameTest.luaCallback(8);
        // Every source reports 1500 ms, so the clip played after sending ends within the 2 seconds
        // idled at 404.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        File recording = startRecording();
        // The shadow recorder writes nothing, so the test writes the clip bytes itself.
        Files.write(recording.toPath(), "clip".getBytes(StandardCharsets.UTF_8));

        Helper.stopRecord("{\"TargetId\":\"room2\",\"UserId\":\"u2\"}", 9);
        JSONObject sent = new JSONObject(GameTest.luaCallback(9));
        assertTrue(sent.getBoolean("success"));
        assertTrue(sent.getInt("duration") >= 0);
        // fileName is a file URI; its file must sit in the cache dir and hold the recorded bytes.
        File clip = new File(Uri.parse(sent.getString("fileName")).getPath());
        assertEquals(app.getCacheDir().getCanonicalFile(), clip.getParentFile().getCanonicalFile());
        assertEquals("clip", new String(Files.readAllBytes(clip.toPath()), StandardCharsets.UTF_8));

        // Lua must also receive the same answer with tag and userId added. The string comparison
        // relies on the keys keeping their insertion order.
        sent.put("tag", "receiveMsg").put("userId", "u2");
        assertTrue(GameTest.lua().contains("OCCallLuaFunc <- " + sent));
        // The sent clip is also played locally, once.
        assertEquals(1, players.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(GameTest.lua().contains(FINISHED));
    }

    @Test
    public void recordingNeedsTheMicrophonePermissionAndCancelDropsIt() {
        GameTest.startGame();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Helper.startRecord();
        GameTest.waitFor("the permission toast", () -> "请打开录音权限".equals(ShadowToast.getTextOfLatestToast()));
        // With the permission denied, no recorder is created.
        assertNull(recorder());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startRecording();
        // The shadow is kept because after the cancel recorder() returns null and the state must
        // still be checked.
        ShadowMediaRecorder shadow = shadowOf(recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        Helper.cancelRecord();
        GameTest.waitFor("the cancel", () -> recorder() == null);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }

    @Test
    public void playRecordPlaysTheClipAndTellsLuaWhenItEndsButNotWhilePaused() {
        ActivityController<AppActivity> game = GameTest.startGame();
        String fileName = Uri.fromFile(new File(app.getCacheDir(), "voice1.amr")).toString();
        // The clip is 2000 ms long. At 1900 ms nothing is reported; after 200 ms more (2100) the
        // finish message must be sent.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fileName), new ShadowMediaPlayer.MediaInfo(2000, 0));

        Helper.playRecord(fileName);
        GameTest.waitFor("the player", () -> players.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(GameTest.lua().contains(FINISHED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(GameTest.lua().contains(FINISHED));

        // While the game is paused the request is still logged, making two log lines, but no
        // second player is created.
        game.pause();
        Helper.playRecord(fileName);
        GameTest.waitFor("the paused play", () -> ShadowLog.getLogsForTag("test").stream()
                .filter(l -> l.msg.equals("playClubAudio" + fileName)).count() == 2);
        assertEquals(1, players.size());
    }

    @Test
    @Config(shadows = VoiceChatTest.Microphone.class)
    public void microphoneCheckAnswersWhetherTheMicrophoneRecords() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(AppActivity.isHasPermission(app));
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(AppActivity.isHasPermission(app));
    }

    private void connect(String token) {
        // Cleared first so the wait ends only on this connection.
        AppActivity.RCOK = false;
        Helper.rongYunInit("{\"Token\":\"" + token + "\"}", 2);
        GameTest.waitFor("the connection", () -> AppActivity.RCOK);
    }

    private MediaRecorder recorder() {
        // Reads AppActivity's private recorder; null when no recording is in progress.
        return ReflectionHelpers.getField(AppActivity.instance, "myAudioRecorder");
    }

    /** Starts a recording as Lua does and returns the file the recorder writes. */
    private File startRecording() {
        Helper.startRecord();
        GameTest.waitFor("the recorder", () -> recorder() != null);
        return new File(shadowOf(recorder()).getOutputPath());
    }

    /**
     * The device's microphone: a frame-aligned minimum buffer (Robolectric's AudioRecord shadow
     * gives 22050 bytes for 16-bit stereo, which AudioRecord itself rejects), and recording
     * starts only with RECORD_AUDIO granted.
     */
    @Implements(AudioRecord.class)
    public static class Microphone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // Rounds down to a multiple of 4 bytes, one 16-bit stereo frame: 44100 stays 44100,
            // 22050 becomes 22048.
            return 4 * (sampleRate / 4);
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // Reads the permission the test grants or denies on the application, so the same test
            // can flip the outcome.
            boolean granted = RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            return granted ? AudioRecord.SUCCESS : AudioRecord.ERROR;
        }
    }
}
