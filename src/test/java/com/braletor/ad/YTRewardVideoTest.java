/*
 * Robolectric tests for the QS reward video screen and for YTAdSdk.download, run against a local
 * HttpServer on a random port. The system property server.base, set in serve, sends the code's
 * requests to that server. received records the last request body for each path, and the hold
 * latch lets handlers stall mid-answer until a test releases them. Tests start the game through
 * GameTest, open the ad with Helper.showQSRewardAd and read what Lua got through
 * GameTest.luaCallback. stop releases any stalled handler before it shuts the server down.
 */
package com.braletor.ad;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.renlelia.paohuzi.AppActivity;
import com.renlelia.paohuzi.GameTest;
import com.renlelia.paohuzi.Helper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QS reward video (Helper.showQSRewardAd → YTRewardVideoActivity) and YTAdSdk.download. */
@RunWith(RobolectricTestRunner.class)
public class YTRewardVideoTest {

    /**
     * The extraString handed to the ad; the view report must carry it URL-encoded as game_info.
     */
    private static final String EXT = "{\"sex\":1,\"channel\":\"9\"}";

    private HttpServer server;
    private String base;
    /** The form body each address last received. */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    /**
     * volatile because server threads read it; the download test swaps in a new latch to stall a
     * second run.
     */
    private volatile CountDownLatch hold = new CountDownLatch(1);
    private volatile String videoAds;
    /**
     * The test only compares this value with the intent that gets started; set to "", it must
     * produce the empty-address toast instead.
     */
    private volatile String siteUrl = "http://127.0.0.1/cherry";
    /**
     * With holdVideo the /v.mp4 handler waits on hold; with holdList the video-list handler waits
     * instead.
     */
    private volatile boolean holdVideo;
    private volatile boolean holdList;
    /**
     * 200,000 zero bytes; /app.apk sends half, waits on hold, then sends the rest, so progress can
     * be seen mid-download.
     */
    private final byte[] apk = new byte[200_000];

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port; the cached pool keeps a stalled handler from
        // blocking the others.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points the ad at this server's /v.mp4, so any request for the video shows up in
        // received.
        videoAds = "[{\"id\":5,\"url\":\"" + base + "/v.mp4\"}]";
        server.createContext("/v1/ads/get-video-ads", ex -> {
            if (holdList) {
                await();
            }
            answer(ex, "{\"data\":{\"video_ads\":" + videoAds + "}}");
        });
        server.createContext("/v1/ads/get-site-download", ex -> answer(ex, "{\"data\":{\"android_url\":\"" + siteUrl + "\"}}"));
        server.createContext("/v1/ads/report-video-ads-log", ex -> answer(ex, "{}"));
        // When the video is held, await returns true once released and the answer is empty; if the
        // 10 s wait runs out, the answer is "video".
        server.createContext("/v.mp4", ex -> answer(ex, holdVideo && await() ? "" : "video"));
        server.createContext("/app.apk", ex -> {
            // The full length is declared up front, so the client sees a total of 200,000 while
            // only the first half has arrived.
            ex.sendResponseHeaders(200, apk.length);
            OutputStream out = ex.getResponseBody();
            out.write(apk, 0, apk.length / 2);
            out.flush();
            await();
            out.write(apk, apk.length / 2, apk.length - apk.length / 2);
            out.close();
        });
        server.start();
        // Set only after the server is listening, so no request goes to a closed port.
        System.setProperty("server.base", base);
    }

    @After
    public void stop() {
        // Releases any handler still waiting, so that no server thread stays blocked.
        hold.countDown();
        // Cleared so that other tests use their own addresses.
        System.clearProperty("server.base");
        server.stop(0);
    }

    @Test
    public void playsTheServersAdReportsTheViewTellsLuaAndAutoCloses() throws Exception {
        holdList = true;
        // The list request is held until the activity is set up, so the answer arrives after the
        // screen exists.
        YTRewardVideoActivity ad = startAd(31, 1);
        hold.countDown();
        // The video list comes on OkHttp's thread; the player only takes the video on the main thread.
        for (int i = 0; i < 50 && !received.containsKey("/v.mp4"); i++) {
            Thread.sleep(20);
        }
        // Up to 50 polls of 20 ms, about one second, must pass with no HTTP request for /v.mp4.
        assertFalse(received.containsKey("/v.mp4"));
        JSONObject done = new JSONObject(GameTest.luaCallback(31));
        // The success answer is state 4, carrying the video address from the list in msg.
        assertEquals(4, done.getInt("state"));
        assertEquals(base + "/v.mp4", done.getString("msg"));
        assertEquals("sex=2", received.get("/v1/ads/get-video-ads"));
        GameTest.waitFor("report", () -> received.containsKey("/v1/ads/report-video-ads-log"));
        String report = received.get("/v1/ads/report-video-ads-log");
        // The report must name ad id 5 from the list and carry EXT URL-encoded; the first argument
        // prints the body when the check fails.
        assertTrue(report, report.contains("game_info=" + URLEncoder.encode(EXT, "UTF-8")) && report.contains("video_ads_id=5"));
        // With autoClose 1 the activity finishes by itself after reporting.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void serverUnreachableBadJsonNoAdsOrUnplayableVideoReachLuaAsState8AndClose() throws Exception {
        // Binding and then closing a ServerSocket leaves a port with nothing listening, so the
        // first request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("server.base", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Each case ends in state 8 with its own msg: an unreachable server, an empty list, broken
        // JSON, then a video the server answers with 404.
        assertError(32, "请求视频地址失败");
        System.setProperty("server.base", base);
        videoAds = "[]";
        assertError(33, "视频获取失败");
        videoAds = "[{";
        assertError(35, "解析视频地址失败");
        videoAds = "[{\"id\":6,\"url\":\"" + base + "/gone.mp4\"}]";
        // The 404 comes from HttpServer, which has no context for /gone.mp4.
        assertError(34, "Response code: 404");
    }

    @Test
    public void closeLabelClosesOnlyOnceTheCountdownIsOverAndBackDoesNothing() throws Exception {
        holdVideo = true;
        // The param with time 2000 replaces the one AppActivity built, before the activity is
        // created.
        YTRewardVideoActivity ad = startAd(35, 0, new YTAdParam.Builder().setTime(2000).build());
        TextView label = ad.findViewById(R.id.ad_tv_video_text);
        // A click on the label and a Back press before the countdown ends must both leave the
        // activity open.
        label.performClick();
        ad.onBackPressed();
        GameTest.idle();
        assertFalse(ad.isFinishing());
        // Only once the label reads "关闭" does a click finish the activity, and Lua then gets state
        // 12.
        GameTest.waitFor("关闭", () -> "关闭".equals(label.getText().toString()));
        label.performClick();
        assertTrue(ad.isFinishing());
        assertEquals(12, new JSONObject(GameTest.luaCallback(35)).getInt("state"));
    }

    @Test
    public void downloadButtonOpensTheInstalledAppElseFetchesAndOpensTheSiteAddress() throws Exception {
        YTRewardVideoActivity ad = startAd(36, 0);
        GameTest.luaCallback(36);
        ad.findViewById(R.id.ad_btn_video_download).performClick();
        Intent browse = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(siteUrl, browse.getDataString());
        assertEquals("site=9", received.get("/v1/ads/get-site-download"));

        // An empty download address must give a toast instead of a started intent.
        siteUrl = "";
        ad.findViewById(R.id.ad_btn_video_download).performClick();
        GameTest.waitFor("toast", () -> "下载地址不能为空".equals(ShadowToast.getTextOfLatestToast()));

        received.clear();
        PackageInfo cherry = new PackageInfo();
        cherry.packageName = "com.braletor.cherry";
        ComponentName main = new ComponentName(cherry.packageName, "com.braletor.cherry.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = ad.getPackageManager();
        // A fake installed app with a launcher activity; the button must then open it by component
        // with NEW_TASK, and it must send no request.
        shadowOf(pm).installPackage(cherry);
        shadowOf(pm).addActivityIfNotPresent(main);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        ad.findViewById(R.id.ad_btn_video_download).performClick();
        Intent open = nextStarted();
        assertEquals(main, open.getComponent());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(received.isEmpty());
    }

    @Test
    public void downloadFailsOnABadAddressRefusesASecondOneNotifiesProgressEachTimeAndInstallsThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's part: the app's external files lie under external storage, as on a phone.
        File apkDir = app.getExternalFilesDir("download");
        // Walks four levels up from the download folder and makes that the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(apkDir.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        // Called after the storage root changes and before the download starts.
        GameTest.forgetFileProviderRoots();
        YTAdSdk.init(app, false);
        // OkHttp cannot parse this address, so the download must end in a failure toast.
        YTAdSdk.download("htp:/cherry apk");
        GameTest.waitFor("failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        YTAdSdk.download(base + "/app.apk");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the single notification shows progress above 0, which happens while the
        // server holds back the second half.
        GameTest.waitFor("progress", () -> shadowOf(notifications).size() == 1
                && shadowOf(notifications).getAllNotifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        // A second download while one is running is refused with a toast.
        YTAdSdk.download(base + "/app.apk");
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        // Releases the second half, so the first download can finish and start the installer.
        hold.countDown();

        Intent install = nextStarted();
        // The authority is the app's package name plus ".fileprovider", as DownloadHelper builds
        // it.
        assertEquals("com.renlelia.paohuzi.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file must hold every byte the server sent, both halves.
        assertArrayEquals(apk, Files.readAllBytes(new File(apkDir, "yingtao.apk").toPath()));
        Notification complete = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("下载完成", complete.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(complete.contentIntent != null);

        notifications.cancelAll();
        // A fresh latch makes the next /app.apk run stall again, since the old one is already
        // counted down.
        hold = new CountDownLatch(1);
        YTAdSdk.download(base + "/app.apk");
        // After the earlier download finished, a new one is accepted and shows progress again.
        GameTest.waitFor("progress again", () -> shadowOf(notifications).size() == 1);
        hold.countDown();
        nextStarted();
    }

    private void assertError(int callback, String msg) throws Exception {
        YTRewardVideoActivity ad = startAd(callback, 1);
        JSONObject error = new JSONObject(GameTest.luaCallback(callback));
        assertEquals(8, error.getInt("state"));
        assertEquals(msg, error.getString("msg"));
        // After the error the Lua callback must also be released, as shown by the line
        // GameTest.lua() logs.
        GameTest.waitFor("release", () -> GameTest.lua().contains("release function " + callback));
        assertTrue(ad.isFinishing());
    }

    private static YTRewardVideoActivity startAd(int callback, int autoClose) {
        return startAd(callback, autoClose, null);
    }

    /** With param given, the ad plays with it in place of the one AppActivity built. */
    private static YTRewardVideoActivity startAd(int callback, int autoClose, YTAdParam param) {
        AppActivity game = GameTest.startGame().get();
        // JSONObject.quote escapes EXT so it sits in the param as a JSON string; autoClose 1 or 0
        // is passed through as given.
        Helper.showQSRewardAd("{\"orientation\":1,\"extraString\":" + JSONObject.quote(EXT)
                + ",\"rewardType\":\"2\",\"autoClose\":" + autoClose + "}", callback);
        if (param != null) {
            // Set after showQSRewardAd but before the activity is built, so the activity reads
            // this param.
            YTAdSdk.mYTAdParam = param;
        }
        // The activity is built from the intent the game started; setup runs it through create,
        // start and resume.
        return Robolectric.buildActivity(YTRewardVideoActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static Intent nextStarted() {
        // A one-element array lets the lambda store the intent it found.
        Intent[] started = new Intent[1];
        GameTest.waitFor("an activity", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private void answer(HttpExchange ex, String body) throws IOException {
        // The body is stored before the answer is sent, keyed by path, so a later request to the
        // same path replaces it.
        received.put(ex.getRequestURI().getPath(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Sends the exact length, then the body; close ends the exchange.
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private boolean await() {
        try {
            // Waits at most 10 s, so a test that never releases cannot hang a server thread for
            // good; it returns false on timeout or interrupt.
            return hold.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }
}
