/*
 * Checks the location the game gives Lua through Helper.callGaode and AMap, and checks pluginInit
 * with BaiduLBS and the plugin objects it creates. Before each test the game is started and the
 * fake clock is moved on a minute. The shadow LocationManager plays the device, fed by
 * simulateFix. awaitGpsListener and awaitLua mix real sleeps with fake-clock steps, because AMap
 * works on its own thread while its freshness checks read the main looper's clock. Answers are
 * parsed as JSON from the Lua log.
 */
package com.renlelia.paohuzi;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location for the game through AMap, and plugin init. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private AppActivity game;

    @Before
    public void startGame() {
        game = GameTest.startGame().get();
        // A device has been up a while; AMap takes a clock under 2.8 s for a fresh GPS fix and drops other answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    @Test
    public void gpsFixReachesLuaInGcj02ThenLocationStopsAndTheClientIsMadeOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The request is set up off the calling path, so the test waits for a GPS listener before
        // feeding fixes.
        Helper.callGaode(5);
        awaitGpsListener();
        JSONObject fix = new JSONObject(awaitLua(5));
        assertEquals(1, fix.getInt("succ"));
        assertEquals(0, fix.getInt("errorCode"));
        // The fixes fed are 28.2282, 112.9388, yet Lua gets about 28.2247, 112.9443: the answer is
        // in GCJ-02, a few hundred metres off the GPS point, and the check allows 0.0005 degrees
        // either way.
        assertEquals(28.2247, fix.getDouble("latitude"), 0.0005);
        assertEquals(112.9443, fix.getDouble("longitude"), 0.0005);
        // After answering, AMap must remove its listener; the wait fails after 10 s of real time
        // if updates keep running.
        GameTest.waitFor("location updates to stop", () -> shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        AMapLocationClient client = game.locationClient;
        Helper.callGaode(6);
        awaitGpsListener();
        assertEquals(1, new JSONObject(awaitLua(6)).getInt("succ"));
        // A second call reuses the client made by the first.
        assertSame(client, game.locationClient);
    }

    @Test
    public void withoutPermissionLuaGetsSucc0AndErrorCode12() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Helper.callGaode(9);
        JSONObject answer = new JSONObject(awaitLua(9));
        assertEquals(0, answer.getInt("succ"));
        // No fix is simulated here, so the answer comes from the permission check alone.
        assertEquals(12, answer.getInt("errorCode"));
    }

    @Test
    public void pluginInitSetsUpEachPartOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is fed before pluginInit, and the asserts below expect myLoction to be set from
        // it during the call.
        simulateFix(28.2282, 112.9388);
        Field flag = AppActivity.class.getDeclaredField("isPluginInit");
        flag.setAccessible(true);
        // isPluginInit is a private static, so it is cleared by reflection; with mTencent and
        // isLocationOk reset too, pluginInit runs its whole set-up.
        flag.setBoolean(null, false);
        AppActivity.mTencent = null;
        AppActivity.isLocationOk = false;

        AppActivity.pluginInit();
        assertTrue(AppActivity.isLocationOk);
        assertEquals("28.2282,112.9388", AppActivity.myLoction);
        BaiduLBS lbs = game.baiduLBs;
        TTAdNative ad = game.mTTAdNative;
        Tencent qq = AppActivity.mTencent;
        assertNotNull(lbs);
        assertNotNull(ad);
        assertNotNull(qq);

        // A fix at another place and a second call: myLoction and all three objects unchanged show
        // that the second pluginInit sets nothing up again.
        simulateFix(30.0, 110.0);
        AppActivity.pluginInit();
        assertEquals("28.2282,112.9388", AppActivity.myLoction);
        assertSame(lbs, game.baiduLBs);
        assertSame(ad, game.mTTAdNative);
        assertSame(qq, AppActivity.mTencent);
    }

    @Test
    public void baiduLbsWithoutPermissionMarksTheLocationNotOk() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        simulateFix(28.2282, 112.9388);
        // Set true first, so that false afterwards can only come from init.
        AppActivity.isLocationOk = true;
        new BaiduLBS().init();
        assertFalse(AppActivity.isLocationOk);
    }

    /** The device's part: a GPS fix. */
    private static void simulateFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // The fix reaches only the listeners registered at this moment, which is why
        // awaitGpsListener is needed before the first one.
        shadowOf(locationManager()).simulateLocation(location);
    }

    /** Waits, the clock standing, until AMap listens to GPS, so that the first fix reaches it. */
    private static void awaitGpsListener() {
        GameTest.waitFor("AMap to listen to GPS",
                () -> !shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * Runs the clock in 1 s steps, the device reporting a GPS fix and AMap's thread taking it before each,
     * until Lua function callback has an answer. AMap holds a fix fresh for 2.8 s and drops a failed network lookup while one is.
     */
    private static String awaitLua(int callback) throws InterruptedException {
        String prefix = "function " + callback + " <- ";
        // At most 100 rounds, about 100 s of fake time and 10 s of real sleep; stops as soon as a
        // line with the prefix appears.
        for (int i = 0; i < 100 && GameTest.lua().stream().noneMatch(l -> l.startsWith(prefix)); i++) {
            simulateFix(28.2282, 112.9388);
            // The real 100 ms lets AMap's thread take the fix before the clock moves, and the 1 s
            // step keeps each new fix within the 2.8 s freshness.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Waits again, for up to 10 s, so a missing answer fails with a message naming the
        // callback.
        return GameTest.luaCallback(callback);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
