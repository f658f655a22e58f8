/*
 * Robolectric tests of the update download. A local HttpServer serves a 5000-byte file and records
 * each request's Range header. The app is expected to show a progress dialog, save to
 * download/phz.apk, and ask Android to install it through a FileProvider URI. When the first
 * answer breaks, a dialog offers to resume with a Range request or to quit. Without storage
 * permission or mounted storage, only a toast is shown and no request is made. The app downloads
 * on another thread, so results are polled with GameTest.waitFor.
 */
package com.renlelia.paohuzi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update Lua starts with Helper.updateApk. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Bytes 0-2999 are 7 and the rest 0, so a resume from the wrong offset breaks the full-file
     * comparison in waitForInstall.
     */
    private final byte[] apk = new byte[5000];
    /**
     * The server thread adds to this while the test thread reads it, hence the synchronized list.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private int breakAfter = -1; // bytes the first answer sends before the connection breaks
    private HttpServer server;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(apk, 0, 3000, (byte) 7);
        // Port 0 lets the system pick a free port; update() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/phz.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // The start offset is the digits of the header: "bytes=2048-" gives 2048.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            boolean broken = breakAfter >= 0 && range == null; // sent chunked, so the client sees the break
            // A length of 0 makes HttpServer send the body chunked; otherwise the remaining length
            // is declared, so a range answer from 2048 declares 2952 bytes with status 206.
            ex.sendResponseHeaders(range == null ? 200 : 206, broken ? 0 : apk.length - from);
            ex.getResponseBody().write(apk, from, broken ? breakAfter : apk.length - from);
            if (broken) {
                ex.getResponseBody().flush();
                // Throwing from the handler drops the connection before the chunked body ends.
                throw new RuntimeException("connection broken");
            }
            ex.close();
        });
        server.start();
        GameTest.forgetFileProviderRoots();
        game = GameTest.startGame().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void update() {
        Helper.updateApk("http://127.0.0.1:" + server.getAddress().getPort() + "/phz.apk", "phz.apk", "update");
    }

    private void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent waitForInstall() throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array lets the polled lambda hand the started intent back out.
        GameTest.waitFor("the install request", () -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        File file = new File(Environment.getExternalStorageDirectory(), "download/phz.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        return started[0];
    }

    private AlertDialog waitForDialog(String message) {
        // Waits for a dialog with this exact message, because the progress dialog or an earlier
        // one can still be the latest.
        GameTest.waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void downloadsTheApkWithProgressThenAsksAndroidToInstallIt() throws Exception {
        grantStorage();
        update();
        Intent install = waitForInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.renlelia.paohuzi.fileprovider/download/phz.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The app also creates a hidden directory, named with a dot and the Base64 of its package
        // name.
        String hidden = "." + Base64.encodeToString(game.getPackageName().getBytes(), Base64.NO_WRAP);
        assertTrue(new File(Environment.getExternalStorageDirectory(), hidden).isDirectory());

        // The first dialog shown is the progress dialog. At 253 it must have reached 100 and been
        // dismissed.
        AlertDialog progress = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("游戏版本更新", shadowOf(progress).getTitle().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressbar)).getProgress());
        assertFalse(progress.isShowing());
        // Confirming the finished dialog asks for the install again with the same URI.
        waitForDialog("游戏下载完毕").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameTest.idle();
        assertEquals(install.getData(), shadowOf(game).getNextStartedActivity().getData());
    }

    @Test
    public void aFailedDownloadResumesWithARangeRequest() throws Exception {
        grantStorage();
        // The first answer breaks after 2048 bytes, so the resumed request must start there.
        breakAfter = 2048;
        update();
        waitForDialog("游戏下载错误，是否继续下载？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForInstall();
        // The first request had no Range header, recorded as "null".
        assertEquals(Arrays.asList("null", "bytes=2048-"), ranges);
    }

    @Test
    public void cancellingAFailedDownloadExitsTheGame() {
        grantStorage();
        // Without the context every request gets 404, so the download fails straight away.
        server.removeContext("/phz.apk");
        update();
        waitForDialog("游戏下载错误，是否继续下载？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameTest.idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void withoutStoragePermissionOrMountedStorageOnlyAToast() {
        update();
        GameTest.waitFor("the permission toast", () -> "请打开SD权限".equals(ShadowToast.getTextOfLatestToast()));
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        update();
        GameTest.waitFor("the storage toast", () -> "sd卡权限不足".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused case may reach the server.
        assertTrue(ranges.isEmpty());
    }
}
