/*
 * Exercises the smaller calls that AppActivity and Helper offer Lua, each test on a freshly
 * started game. Robolectric shadows hold the device state: device() grants or denies permissions,
 * and userAnswers plays the user on the permission dialog. Results come back through the Lua log,
 * the TalkingData log or the activity's own fields and statics. Some tests set AppActivity statics
 * first, because the calls read them.
 */
package com.renlelia.paohuzi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tauth.Tencent;
import com.ymnsdk.replugin.RepluginSdkJavaBridging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Permissions, clipboard, images, analytics and the other small calls Lua makes. */
@RunWith(RobolectricTestRunner.class)
public class SmallCallsTest {

    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Application shadow, where permissions are granted or denied for the whole test.
     */
    private static ShadowApplication device() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /**
     * Waits because the request may come from posted work. Joining the requested permissions with
     * commas checks exactly which were asked and in what order, and results are matched to them by
     * position.
     */
    private static void userAnswers(AppActivity game, String asked, int... results) {
        GameTest.waitFor("the permission request", () -> shadowOf(game).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(asked, String.join(",", request.requestedPermissions));
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void permissionIsAskedOnlyWhenMissingAndTheAnswerReachesLua() {
        AppActivity game = GameTest.startGame().get();
        device().grantPermissions(LOCATION);
        // Already granted: Lua gets "1" and no request is made at all.
        AppActivity.OnRequestUserPermission(LOCATION, 3);
        assertEquals("1", GameTest.luaCallback(3));
        assertNull(shadowOf(game).getLastRequestedPermission());

        // Only AUDIO is missing, so only it is asked for; it is granted on the device before the
        // answer, as the user's allow would leave it.
        AppActivity.OnRequestUserPermissions(new String[]{LOCATION, AUDIO}, 4);
        device().grantPermissions(AUDIO);
        userAnswers(game, AUDIO, PERMISSION_GRANTED);
        assertEquals("1", GameTest.luaCallback(4));
        // A granted permission gives -1 here rather than a tip time.
        assertEquals(-1, AppActivity.isShowPermissionTip(AUDIO));
        assertTrue(AppActivity.isUserHasPermissions(new String[]{LOCATION, AUDIO}));
    }

    @Test
    public void deniedPermissionTipsAgainInADayOrInTenYearsWhenNeverToAsk() {
        AppActivity game = GameTest.startGame().get();
        // Rationale is set for LOCATION only, so its denial counts as a plain denial, while
        // AUDIO's denial, with no rationale, counts as never to ask.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        // Tip times are in seconds, compared with 5 s of slack.
        long now = System.currentTimeMillis() / 1000;
        AppActivity.OnRequestUserPermissions(new String[]{LOCATION, AUDIO}, 5);
        userAnswers(game, LOCATION + "," + AUDIO, PERMISSION_DENIED, PERMISSION_DENIED);
        assertEquals("0", GameTest.luaCallback(5));
        // Plain denial: tip again after 86 400 s. Never ask: after 10 × 365 days, 315 360 000 s.
        assertEquals(now + 24 * 3600, AppActivity.isShowPermissionTip(LOCATION), 5);
        assertEquals(now + 10L * 365 * 24 * 3600, AppActivity.isShowPermissionTip(AUDIO), 5);
        assertFalse(AppActivity.isUserHasPermission(AUDIO));
    }

    @Test
    public void clipboardRoundTrip() {
        GameTest.startGame();
        // An empty clipboard reads as "", not null.
        assertEquals("", Helper.clipGetString());
        AppActivity.clipSetString("房间 654321");
        assertEquals("房间 654321", Helper.clipGetString());
    }

    @Test
    public void imagesAreScaledWhitenedAndSavedOnlyWithStoragePermission() throws Exception {
        AppActivity game = GameTest.startGame().get();
        // On an 8x4 image, pixel (0,0) is left transparent, (1,0) is half-transparent red and
        // (2,0) is opaque blue, giving three alpha cases for changeColor.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 0, Color.argb(128, 255, 0, 0));
        bitmap.setPixel(2, 0, Color.BLUE);
        File source = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Factor 2 halves each side, so 8x4 becomes 4x2, saved as JPEG under the given name in the
        // files dir, and the path is returned.
        String small = AppActivity.compressPixelStr(source.getPath(), 2, "small.jpg");
        assertEquals(new File(game.getFilesDir(), "small.jpg").getPath(), small);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(small, bounds);
        assertEquals("4x2 JPEG", bounds.outWidth + "x" + bounds.outHeight + " " + format(new File(small)));
        Bitmap half = AppActivity.compressPixel(source.getPath(), 2);
        assertEquals("4x2", half.getWidth() + "x" + half.getHeight());
        // With invalid data refused, a file that does not exist fails to decode and the call
        // returns "".
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertEquals("", AppActivity.compressPixelStr(new File(game.getCacheDir(), "gone.png").getPath(), 2, "gone.jpg"));

        Bitmap white = AppActivity.changeColor(bitmap);
        assertEquals(Color.WHITE, white.getPixel(0, 0));
        // Alpha 128 over white: green is 0·128/255 + 255·127/255 = 127, and red stays 255. A
        // transparent pixel becomes white, and an opaque one is unchanged.
        assertEquals(Color.rgb(255, 127, 127), white.getPixel(1, 0));
        assertEquals(Color.BLUE, white.getPixel(2, 0));

        File dir = new File(game.getExternalFilesDir(null), "download");
        game.writeBitmap("a.png", bitmap);
        GameTest.idle();
        // Without storage permission writeBitmap writes nothing.
        assertFalse(new File(dir, "a.png").exists());
        device().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.writeBitmap("a.png", bitmap);
        game.writeBitmap("b.JPG", bitmap);
        // The format follows the name's extension; "JPG" in capitals still gives JPEG.
        assertEquals("PNG JPEG", format(new File(dir, "a.png")) + " " + format(new File(dir, "b.JPG")));
    }

    private static String format(File image) throws Exception {
        byte[] head = Files.readAllBytes(image.toPath());
        // Only the first bytes matter: PNG begins 0x89 'P' 'N', JPEG begins 0xFF 0xD8. Bytes are
        // masked with 0xff because Java bytes are signed, and 0xFF reads as -1.
        return head[1] == 'P' && head[2] == 'N' ? "PNG" : (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 ? "JPEG" : "?";
    }

    private static List<String> talkingData() {
        return ShadowLog.getLogsForTag("TalkingData").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void analyticsArriveAfterTenSecondsOnTheFirstRunAndThreeAfter() {
        // Set to 3000 first, to show that the first start replaces it: the events arrive only
        // after 10 s.
        AppActivity.TK_DELAY_TIME = 3000;
        GameTest.startGame();
        Helper.DoInitTalkingData();
        Helper.DoTKDataRegister("u1");
        Helper.DoTKDataOnPay("u1", "o2", 600, "CNY", "wx");
        // Nothing at 9 999 ms; one more millisecond delivers all three events in call order.
        ShadowLooper.idleMainLooper(9999, TimeUnit.MILLISECONDS);
        assertTrue(talkingData().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("init YOUR_TALKINGDATA_APP_ID channel 1001", "register u1", "pay u1 o2 600 CNY wx"),
                talkingData());

        // A second start keeps 3000, so the longer wait applies to the first run only.
        AppActivity.TK_DELAY_TIME = 3000; // as a new process starts
        GameTest.startGame();
        assertEquals(3000, AppActivity.TK_DELAY_TIME);
    }

    @Test
    public void turnsWithTheDeviceWhileAutoRotationIsOn() {
        AppActivity game = GameTest.startGame().get();
        // 90 degrees gives reverse landscape and 270 gives landscape.
        game.myOrientoinListener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, game.getRequestedOrientation());
        game.myOrientoinListener.onOrientationChanged(270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // With isAutoRot off, the orientation stays at its last value.
        game.isAutoRot = false;
        game.myOrientoinListener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
    }

    @Test
    public void repluginEventsReachLuaQqResultsReachQqAndBuglyHasTheChannel() {
        AppActivity game = GameTest.startGame().get();
        // Bugly gets channel 1001 at start, the same channel TalkingData logs.
        assertEquals("1001", CrashReport.getAppChannel());
        // The event reaches Lua through posted work, so the looper is idled before the check.
        RepluginSdkJavaBridging.listener.sendRepluginCodeAndMsg(2, "installed");
        GameTest.idle();
        assertTrue(GameTest.lua().contains("RepluginSDKCallBack <- {\"code\":2,\"msg\":\"installed\"}"));
        Intent data = new Intent();
        // Request code 10104 and the same Intent are passed on to Tencent.
        game.onActivityResult(10104, Activity.RESULT_OK, data);
        assertEquals(10104 + " " + data, Tencent.lastRequestCode + " " + Tencent.lastData);
    }
}
