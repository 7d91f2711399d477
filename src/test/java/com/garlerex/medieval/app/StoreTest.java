/*
 * Checks the store against the billing service's Market object, whose recorded requests and
 * purchases the test reads and drives directly. Products are Jobs kept by name in the engine's
 * JobManager; the store screen's private trackList holds the ones it shows. The first test runs a
 * purchase from the list through the product page to the market and back, restarts the game to
 * check the purchase was kept, and shows that a product is owned only once the market records it.
 * The second test opens screen 2018 directly and calls the private chooseKind to show no unlock
 * offer is made for a product the catalog lacks.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.android.vending.billing.IMarketBillingService;
import com.nornetor.array.ObjectArray;
import com.nornetor.job.Job;
import com.nornetor.job.JobManager;
import com.nornetor.ui.screen.StyledNode;
import com.nornetor.world.entity.SceneNode;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the store lists the catalog's products; a purchase goes to the billing stand-in, unpaid. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Only valid while the current frame is the store list (2012), since it reads that screen's
     * trackList; names keep list order, which the assertion compares exactly.
     */
    private static List<String> listed(GameHarness game) {
        ObjectArray tracks = (ObjectArray) GameHarness.field(game.frame(), "trackList");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tracks.getSize(); i++) {
            names.add(((Job) tracks.get(i)).getName());
        }
        return names;
    }

    @Test
    public void aPurchaseStaysUnpaidUntilTheMarketRecordsIt() {
        // Taken before the game starts; the requests and recordPurchase below go through this
        // object, so the game's billing must reach the same one.
        IMarketBillingService.Market market = IMarketBillingService.Market.get();
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        JobManager store = game.engine().getAudio();
        game.tap(game.target(2012));
        game.waitForScreen(2012, 10000);
        assertEquals(List.of("remove_adverts", "stereoscopic_3d"), listed(game));

        Job adFree = store.findJob("remove_adverts");
        // The product's node is matched by its layer index 2033, the product page's id, and a tag
        // equal to the job's priority.
        SceneNode product = game.node(n -> n.getCurrentLayer() != null && n.getCurrentLayer().getLayerIndex() == 2033
                && n.getTag() == adFree.getPriority());
        assertEquals("the product shows its name from the bundle", "Remove adverts", ((StyledNode) product).getText().stringAt(0));
        game.tap(product);
        game.waitForScreen(2033, 10000);
        // The count before the tap makes get(asked) the request this tap caused, whatever earlier
        // tests or steps recorded.
        int asked = market.requests.size();
        game.tap(game.node(n -> n.getTag() == 1886745392));
        game.pump(1000);
        assertEquals("REQUEST_PURCHASE", market.requests.get(asked));
        Intent checkout = shadowOf(game.activity).getNextStartedActivity();
        assertNotNull("the market's checkout page was started", checkout);
        // State 0 and not finished: sending the request and opening checkout do not by themselves
        // make the product owned.
        assertEquals(0, adFree.getState());
        assertFalse("unpaid: the product stays unowned", adFree.isFinished());
        // the player leaves the checkout page: the product page and then the list take BACK again
        game.controller.pause().resume();
        game.back(2012);
        game.back(2004);

        game.waitForInput();
        game.tap(game.target(2012));
        game.waitForScreen(2012, 10000);
        game.tap(game.node(n -> n.getTag() == adFree.getPriority()));
        game.waitForScreen(2033, 10000);
        // Recorded while the product page is open; the loop then pumps frames until the job
        // finishes or 10 seconds pass.
        market.recordPurchase("remove_adverts");
        long end = System.currentTimeMillis() + 10000;
        while (!adFree.isFinished() && System.currentTimeMillis() < end) {
            game.pump(20);
        }
        assertTrue("the market's purchase makes the product owned", adFree.isFinished());
        assertEquals("the badge shows it owned", 2, GameHarness.call(GameHarness.field(game.frame(), "serviceNode"), "getSize"));
        game.activity.finish();
        game.finish();

        GameHarness again = new GameHarness().start();
        again.waitForScreen(2004, 30000);
        // The restart proves the owned state was saved, and the untouched product shows it was not
        // applied to every product.
        assertTrue("the purchase was kept", again.engine().getAudio().findJob("remove_adverts").isFinished());
        assertFalse(again.engine().getAudio().findJob("stereoscopic_3d").isFinished());
        again.finish();
    }

    @Test
    public void levelCompleteOffersNoLevelUnlockTheStoreDoesNotSell() throws Exception {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        // The offer logic is the first entry of the input handler's private networks array.
        LevelLockHandler offers = (LevelLockHandler) ((ObjectArray) GameHarness.field(game.engine().getInputHandler(), "networks")).get(0);
        ((com.nornetor.app.screen.BaseScreen) game.engine().getTimer()).queueFlag(2018);
        game.waitForScreen(2018, 10000);
        // chooseKind is private, so it is looked up with its exact parameter types and opened with
        // setAccessible before invoke.
        java.lang.reflect.Method choose = LevelLockHandler.class.getDeclaredMethod("chooseKind", com.nornetor.app.screen.AppScreen.class, int.class);
        choose.setAccessible(true);
        // The store must be active, so that the -1 below comes from the missing product and not
        // from a store that is off.
        assertTrue(game.engine().getAudio().isActive());
        assertEquals("no unlock_levels_first_X product, so no offer", -1, choose.invoke(offers, game.frame(), 1210));
        assertEquals(null, game.engine().getAudio().findJob("unlock_levels_first_X"));
        game.finish();
    }
}
