package com.renlelia.paohuzi;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherAgreementSplashAdThenGameWithTheLinksRoomId() {
        AppActivity game = Launch.start("qianshoupaohuzi://com.renlelia.paohuzi/?type=1&roomid=654321").get();
        assertEquals(game, AppActivity.instance);
        AppActivity.getWebqueryString(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Lua").toString(), ShadowLog.getLogsForTag("Lua").stream().anyMatch(l -> l.msg.equals("function 7 <- roomid=654321")));
    }
}
