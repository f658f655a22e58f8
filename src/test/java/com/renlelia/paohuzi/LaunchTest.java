/*
 * Launches through the real start chain with a deep link and checks that AppActivity reports the
 * link's room id to Lua.
 */
package com.renlelia.paohuzi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherAgreementSplashAdThenGameWithTheLinksRoomId() {
        AppActivity game = Launch.start("qianshoupaohuzi://com.renlelia.paohuzi/?type=1&roomid=654321").get();
        assertEquals(game, AppActivity.instance);
        // Callback 7 receives only the roomid part of the link's query.
        AppActivity.getWebqueryString(7);
        assertEquals("roomid=654321", GameTest.luaCallback(7));
    }
}
