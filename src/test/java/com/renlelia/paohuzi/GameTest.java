package com.renlelia.paohuzi;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests: start the game screen, run the main looper while other threads work,
 * and read what the Lua stand-in received.
 */
public final class GameTest {

    private GameTest() {
    }

    /** Starts AppActivity as Android would; Bugly's crash handler is put back afterwards. */
    public static ActivityController<AppActivity> startGame() {
        return startGame(null);
    }

    /** Starts AppActivity with intent (null: a plain start). */
    public static ActivityController<AppActivity> startGame(Intent intent) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, intent).setup();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        idle();
        return game;
    }

    /**
     * FileProvider keeps the storage roots it read first, while each test gets its own external
     * storage: forget them before a test shares a file.
     */
    public static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for at most 10 s of real time. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every line the Lua stand-in logged, e.g. "function 7 <- {...}" or "OCCallLuaFunc <- {...}". */
    public static List<String> lua() {
        return ShadowLog.getLogsForTag("Lua").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Waits for Lua function callback to receive a value, and returns it. */
    public static String luaCallback(int callback) {
        String prefix = "function " + callback + " <- ";
        waitFor("Lua function " + callback, () -> lua().stream().anyMatch(l -> l.startsWith(prefix)));
        return lua().stream().filter(l -> l.startsWith(prefix)).findFirst().get().substring(prefix.length());
    }
}
