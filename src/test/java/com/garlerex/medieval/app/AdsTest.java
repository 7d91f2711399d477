/*
 * Robolectric tests that start the game through GameHarness, wait for the main menu screen 2004
 * and then inspect the AdController that getInputHandler returns. Its fields are read by name
 * through GameHarness.field, so renaming a field breaks these tests at run time, not at compile
 * time. One test checks the three networks, the lifecycle and the back key. One checks the failure
 * count of the first rule on the pause screen 2015. One checks that recording a purchase sets flag
 * 64. Each test ends with game.finish.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.a.a.b_2;
import com.android.vending.billing.IMarketBillingService;
import com.nornetor.ads.AdController;
import com.nornetor.android.ads.impl.BannerAd;
import com.nornetor.android.bridge.LifecycleBridge;
import com.nornetor.array.ObjectArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the ad networks over the ad-SDK stand-in follow the activity, the screens and the store. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void theBridgeRegistersWithTheSdkFollowsTheLifecycleAndTakesTheBackKey() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        ObjectArray networks = (ObjectArray) GameHarness.field(game.engine().getInputHandler(), "networks");
        // The order matters: index 0 must be the unlock offer, 1 the banner and 2 the lifecycle
        // bridge.
        assertEquals(3, networks.getSize());
        LevelLockHandler offers = (LevelLockHandler) networks.get(0);
        // assertSame requires the very object getAudio returns, not an equal one.
        assertSame("the unlock offer follows the store", game.engine().getAudio(), GameHarness.field(offers, "provider"));
        assertTrue(networks.get(1) instanceof BannerAd);
        assertTrue(networks.get(2) instanceof LifecycleBridge);
        assertEquals("YOUR_APP_ID", b_2.appId);
        assertEquals("YOUR_APP_SIGNATURE", b_2.signature);
        assertNotNull(b_2.listener);
        // requests is checked only for membership, so other requests and their order do not affect
        // the test.
        assertTrue("the default placement is cached once the networks start", b_2.requests.contains("cache:Default"));

        // Each state is asserted right after the call, with no pump between, so the change must
        // happen during pause or resume itself.
        game.controller.pause();
        assertEquals("pause", b_2.state);
        game.controller.resume();
        assertEquals("resume", b_2.state);
        game.pump(500);

        // Taking the count before the key keeps the check independent of presses counted earlier;
        // the 500 ms pump gives the key time to arrive.
        int backs = b_2.backPresses;
        game.key(KeyEvent.KEYCODE_BACK);
        game.pump(500);
        assertEquals("the back key was offered to the SDK", backs + 1, b_2.backPresses);
        game.finish();
    }

    @Test
    public void thePauseScreensRuleIsAskedForItsPlacement() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        ObjectArray rules = (ObjectArray) GameHarness.field(game.engine().getInputHandler(), "rules");
        // The test relies on the pause screen's rule being first in the list.
        Object pause = rules.get(0);
        HintTest.playFirstLevel(game);
        game.pump(1000);
        // While the level's screen is showing, the rule must not have counted a failure.
        assertEquals("the level's screen is not the rule's", 0, GameHarness.field(pause, "failureCount"));
        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForScreen(2015, 10000);
        game.pump(500);
        // One back key from the level opens 2015, and the rule must count exactly one failure
        // there.
        assertEquals("no ad network had a placement for the pause screen", 1, GameHarness.field(pause, "failureCount"));
        game.finish();
    }

    @Test
    public void buyingAdFreeTurnsTheAdNetworksOff() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        AdController ads = game.engine().getInputHandler();
        // The casts apply to the field before the mask, so 0 means bit 64 is clear at the start.
        assertEquals(0, (int) (Integer) GameHarness.field(ads, "flags") & 64);
        IMarketBillingService.Market.get().recordPurchase("remove_adverts");
        long end = System.currentTimeMillis() + 10000;
        // The flag is set while frames run, so the loop pumps 20 ms steps for up to 10 s until bit
        // 64 appears.
        while (((Integer) GameHarness.field(ads, "flags") & 64) == 0 && System.currentTimeMillis() < end) {
            game.pump(20);
        }
        // If the 10 s run out first, the bit is still clear and this fails.
        assertEquals("networks carrying flag 64 are skipped from now on", 64, (Integer) GameHarness.field(ads, "flags") & 64);
        game.finish();
    }
}
