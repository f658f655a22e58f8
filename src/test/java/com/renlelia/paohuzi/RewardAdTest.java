/*
 * Runs the reward-video path that Lua starts with Helper.showRewardAd. It reads back each JSON
 * state sent to the callback and the final release line. states turns the Lua log for one callback
 * into "state/code" entries in log order, so the expected lists check order as well as content.
 */
package com.renlelia.paohuzi;

import com.renlelia.paohuzi.csj.AdConstants;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Pangle reward video, as Lua starts it through Helper.showRewardAd. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    /**
     * The request Lua passes; its rewardType "3" comes back in the first state sent.
     */
    private static final String PARAM = "{\"orientation\":1,\"mid\":\"42\",\"rewardName\":\"gold\",\"width\":0,"
            + "\"height\":0,\"rewardAmount\":1,\"extraString\":\"x\",\"rewardType\":\"3\"}";

    @Test
    public void loadsCachesShowsTheAdAndTellsLuaEachStateThenReleases() throws JSONException {
        GameTest.startGame();
        // initTTAdv makes mTTAdNative before the ad is asked for; the next test shows that a null
        // one gives state 6.
        AppActivity.initTTAdv();
        Helper.showRewardAd(PARAM, 21);
        GameTest.waitFor("release", () -> GameTest.lua().contains("release function 21"));
        // On success the states run 7, 1, 4, 5, 3, each with code 0, and then the callback is
        // released.
        assertEquals(Arrays.asList("7/0", "1/0", "4/0", "5/0", "3/0", "released"), states(21));
        // luaCallback returns the first value received, the 7/0 one.
        JSONObject cached = new JSONObject(GameTest.luaCallback(21));
        assertEquals("3", cached.getString("rewardType"));
        assertEquals(1, cached.getInt("companyType"));
    }

    @Test
    public void withoutAdNativeOrWithALoadErrorLuaGetsState6() throws JSONException {
        AppActivity game = GameTest.startGame().get();
        // With no ad native the load never starts: state 6 with code 1.
        game.mTTAdNative = null;
        Helper.showRewardAd(PARAM, 22);
        GameTest.waitFor("release", () -> GameTest.lua().contains("release function 22"));
        assertEquals(Arrays.asList("6/1", "released"), states(22));

        AppActivity.initTTAdv();
        String codeId = AdConstants.CODE_ID;
        // An empty code id makes the load fail with code 20001. The finally restores the id even
        // if the wait times out.
        AdConstants.CODE_ID = "";
        try {
            Helper.showRewardAd(PARAM, 23);
            GameTest.waitFor("release", () -> GameTest.lua().contains("release function 23"));
        } finally {
            AdConstants.CODE_ID = codeId;
        }
        assertEquals(Arrays.asList("6/20001", "released"), states(23));
    }

    /** "state/code" of each value Lua function callback received, then "released" where it was released. */
    private static List<String> states(int callback) throws JSONException {
        List<String> states = new ArrayList<>();
        for (String line : GameTest.lua()) {
            if (line.startsWith("function " + callback + " <- ")) {
                // The value starts at the first '{', after the "function N <- " prefix.
                JSONObject value = new JSONObject(line.substring(line.indexOf('{')));
                states.add(value.getInt("state") + "/" + value.getInt("code"));
            } else if (line.equals("release function " + callback)) {
                states.add("released");
            }
        }
        return states;
    }
}
