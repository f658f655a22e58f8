/*
 * Robolectric tests of how the app starts and what it tells Lua along the way. They cover the
 * agreement prompt on the first SplashActivity, deep links passed through the csj SplashActivity
 * into AppActivity's room query, the splash ad's report, battery and Wi-Fi levels, the start
 * dialog, and exit. Most tests start the game through GameTest and read its answers with
 * GameTest.lua() or GameTest.luaCallback(id). AppActivity.webqueryString is static, so the link
 * test clears it before each launch it checks.
 */
package com.renlelia.paohuzi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void declineClosesTheAppWithoutGoingOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The agreement dialog is the latest dialog shown; its cancel view is the decline.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The "rule" preference stays false after a decline, so the next launch asks again.
        assertFalse(app.getSharedPreferences("rule", 0).getBoolean("rule", false));
    }

    @Test
    public void laterLaunchSkipsTheAgreementAndKeepsTheLink() {
        // commit() writes synchronously, so the flag is stored before the splash reads it in
        // onCreate.
        app.getSharedPreferences("rule", 0).edit().putBoolean("rule", true).commit();
        Uri link = Uri.parse("qianshoupaohuzi://com.renlelia.paohuzi/?type=1&roomid=5");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(app).getNextStartedActivity();
        // The next activity is the csj SplashActivity, a different class with the same simple
        // name, so the name is compared in full.
        assertEquals(com.renlelia.paohuzi.csj.SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
    }

    @Test
    public void splashAdOnTheGamesRequestReportsToLuaAndOnlyFinishes() {
        GameTest.startGame();
        Helper.showSplashAd("{\"from\":\"lobby\"}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity splash = Robolectric.buildActivity(com.renlelia.paohuzi.csj.SplashActivity.class, intent).setup().get();
        // The main looper's clock is moved on six seconds so that tasks the ad splash posts with
        // delays in that span run before the checks.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        String report = GameTest.lua().stream().filter(l -> l.startsWith("OCCallLuaFunc <- ")).findFirst().get();
        // Both times must be positive integers and isFinished must be 1, so a report sent with
        // times of zero fails.
        assertTrue(report, report.matches(".*\"tag\":\"reportSplash\",\"startTime\":[1-9]\\d*,\"endTime\":[1-9]\\d*,\"isFinished\":1.*"));
    }

    @Test
    public void linksSetTheRoomQueryAtStartAndWhileRunning() {
        // Each case is {link, expected room query}. With type=1 the query without its type
        // parameter is expected; the joinRoom path keeps its whole query; type=2 or another host
        // gives "".
        String[][] cases = {
                {"qianshoupaohuzi://com.renlelia.paohuzi/?type=1&roomid=11&clubID=22", "roomid=11&clubID=22"},
                {"qianshoupaohuzi://com.renlelia.paohuzi/?type=1&roomid=11", "roomid=11"},
                {"qianshoupaohuzi://com.renlelia.paohuzi/joinRoom?roomid=11&key=x", "roomid=11&key=x"},
                {"qianshoupaohuzi://com.renlelia.paohuzi/?type=2&roomid=11", ""},
                {"qianshoupaohuzi://other.example/?type=1&roomid=11", ""},
        };
        for (String[] c : cases) {
            // Cleared before each launch so a value left by the previous case cannot satisfy the
            // check.
            AppActivity.webqueryString = "";
            ActivityController<AppActivity> game = GameTest.startGame(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            assertEquals(c[0], c[1], AppActivity.webqueryString);
            AppActivity.webqueryString = "";
            // The same link arriving while the game runs must set the query again through
            // onNewIntent.
            game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            assertEquals("onNewIntent " + c[0], c[1], AppActivity.webqueryString);
            // The game is torn down so the next case starts a fresh AppActivity.
            game.pause().stop().destroy();
        }
    }

    @Test
    public void roomQueryIsAnsweredOnceThenCleared() {
        GameTest.startGame(new Intent().putExtra("backinfo", "roomid=77"));
        AppActivity.getWebqueryString(3);
        // The first request is answered with the query the launch extra carried; the second, at
        // 96, is answered with "", so a room is joined only once.
        assertEquals("roomid=77", GameTest.luaCallback(3));
        AppActivity.getWebqueryString(4);
        assertEquals("", GameTest.luaCallback(4));
    }

    @Test
    public void batteryAndWifiBroadcastsFeedTheLevelsLuaAsksFor() {
        GameTest.startGame();
        // A level of 30 on a scale of 50 is 30 * 100 / 50 = 60, the percentage expected at 110.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // An RSSI of -55 is expected back as "55", without its sign.
        shadowOf(wifi).setRssi(-55);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // Runs the queued broadcast deliveries so the receivers have stored both values before Lua
        // asks.
        GameTest.idle();
        AppActivity.getPhonePower(5);
        AppActivity.getWiFiLevel(6);
        assertEquals("60", GameTest.luaCallback(5));
        assertEquals("55", GameTest.luaCallback(6));
    }

    @Test
    public void splashDialogShowsAtStartAndLuaClosesItButABroughtToFrontStartOnlyFinishes() {
        GameTest.startGame();
        assertTrue(AppActivity.splash.isShowing());
        android.app.Dialog splash = AppActivity.splash;
        AppActivity.closeSplash();
        assertFalse(splash.isShowing());
        // closeSplash dismisses the dialog and also clears the static reference.
        assertNull(AppActivity.splash);
        // A start brought to the front must finish at once instead of starting a second game.
        ActivityController<AppActivity> again = GameTest.startGame(new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertTrue(again.get().isFinishing());
        again.destroy();
    }

    @Test
    public void exitFinishesEveryActivityAndEndsTheProcess() {
        AppActivity game = GameTest.startGame().get();
        Helper.showSplashAd("{}");
        Activity splash = Robolectric.buildActivity(com.renlelia.paohuzi.csj.SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Helper.exitApp();
        assertTrue(game.isFinishing());
        assertTrue(splash.isFinishing());
        // Exiting also kills the app's own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
