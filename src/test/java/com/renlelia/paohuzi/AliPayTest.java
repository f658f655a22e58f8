package com.renlelia.paohuzi;

import android.content.Intent;
import android.os.SystemClock;

import com.alipay.sdk.app.PayTask;
import com.renlelia.paohuzi.ali.AliPayBridge;
import com.renlelia.paohuzi.ali.MyAliPay;
import com.renlelia.paohuzi.ali.PayResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alipay. With no Alipay app or server here the real SDK answers unpaid, resultStatus
 * 4000; that is what Lua must receive.
 */
@RunWith(RobolectricTestRunner.class)
public class AliPayTest {

    private static final String ORDER = "app_id=1&biz_content=test&sign=x";

    /**
     * A fresh game per test; its shadow reports the activities it starts, which the Helper path
     * needs.
     */
    private AppActivity game;

    @Before
    public void startGame() {
        game = GameTest.startGame().get();
    }

    @Test
    public void directPayHandsTheStatusToLua() {
        // Without this reset, a call made within 3 s of fake time after an earlier test's call
        // would get 5000 instead of 4000.
        noPayInTheLast3s();
        // The answer is logged as "function 7 <- 4000", and luaCallback(7) strips the prefix.
        AliPayBridge.pay(ORDER, 7);
        assertEquals("4000", GameTest.luaCallback(7));
    }

    @Test
    public void helperStartsMyAliPayWhichAnswersLuaOnceAndFinishes() {
        noPayInTheLast3s();
        Helper.aliPay(ORDER, 8);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MyAliPay.class.getName(), intent.getComponent().getClassName());
        // Helper only starts the intent, so the test must build MyAliPay with that intent for the
        // payment to run.
        MyAliPay pay = Robolectric.buildActivity(MyAliPay.class, intent).setup().get();
        assertEquals("4000", GameTest.luaCallback(8));
        assertTrue(pay.isFinishing());
        GameTest.idle();
        // Idling after the finish lets late posted work run, and counting "function 8 " lines
        // checks that Lua got exactly one answer.
        assertEquals(1, GameTest.lua().stream().filter(l -> l.startsWith("function 8 ")).count());
    }

    @Test
    public void payResultReadsStatusAndResultFromTheSdksMap() {
        noPayInTheLast3s();
        // Calls the SDK directly and blocks until it answers; PayResult parses the same map.
        Map<String, String> map = new PayTask(game).payV2(ORDER, true);
        PayResult result = new PayResult(map);
        assertEquals("4000", result.getResultStatus());
        assertEquals(map.get("result"), result.getResult());
    }

    @Test
    public void callbackZeroGetsNoAnswerEitherWay() throws InterruptedException {
        noPayInTheLast3s();
        // Snapshots the live threads so the pay's new worker threads can be joined, each for up to
        // 10 s. Callback 0 logs no Lua line to wait on, so the join is how the test knows the pay
        // has ended.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AliPayBridge.pay(ORDER, 0);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                t.join(10_000);
            }
        }
        // The first pay set the last-pay time again.
        noPayInTheLast3s();
        Helper.aliPay(ORDER, 0);
        MyAliPay pay = Robolectric.buildActivity(MyAliPay.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Waits for the finish instead of a Lua line, since callback 0 gets none.
        GameTest.waitFor("MyAliPay to finish", pay::isFinishing);
        GameTest.idle();
        assertFalse(GameTest.lua().stream().anyMatch(l -> l.startsWith("function 0 ")));
    }

    /**
     * Alipay 15.8.40 answers 5000 to a call within 3 s of SystemClock after the last; that time is
     * kept in a static field of the SDK (com.alipay.sdk.m.y.c.b) that outlives a test, while the fake
     * clock starts again in each test, so it is set back here.
     */
    private static void noPayInTheLast3s() {
        // setLong with a null target works because the field is static; the value lies exactly 3 s
        // before fake now, so the next call is just outside the window.
        try {
            Class.forName("com.alipay.sdk.m.y.c").getDeclaredField("b")
                    .setLong(null, SystemClock.elapsedRealtime() - 3000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
