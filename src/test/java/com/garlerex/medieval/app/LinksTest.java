package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.nornetor.b.composite.HandlerChain;
import com.nornetor.b.url.UrlListener;
import com.nornetor.world.entity.SceneNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 15: a link item on the links page, and the rate, Facebook and Twitter items the main menu
 * shows as ad slots, start an Android view intent with the address the code builds.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void linkItemStartsAViewIntent() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        for (int id : new int[] {2007, 2011, 2031}) {
            game.tap(game.target(id));
            game.waitForScreen(id, 10000);
        }
        // the first link: the engine maker's site, whose address is the bundle's 'phxu' string
        String address = game.engine().getSceneManager().nameOf(0x70687875);
        game.tap(game.node(n -> n.getRow() == 508));
        assertViewed(game, address);
        game.finish();
    }

    @Test
    public void rateItemOnTheMainMenuOpensTheStorePage() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        // this app runs as store variant 01: its page is the AppStore bundle's 'ag01' string
        String page = game.engine().getSceneManager().nameOf(0x61673031);
        game.tap(linkTo(game, page));
        assertViewed(game, page);
        game.finish();
    }

    @Test
    public void socialItemsOnTheMainMenuOpenTheirMobilePages() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        // No app here views fb:// or twitter:// links, so on a phone the code builds the pages'
        // mobile forms from the bundle's 'fbhp' and 'twhp' addresses.
        String facebook = game.engine().getSceneManager().nameOf(0x66626870).replace("www", "m");
        String twitter = game.engine().getSceneManager().nameOf(0x74776870).replace("www", "mobile");
        game.tap(linkTo(game, facebook));
        assertViewed(game, facebook);
        game.tap(linkTo(game, twitter));
        assertViewed(game, twitter);
        game.finish();
    }

    /** The item of the current screen whose link listener opens the address. */
    private static SceneNode linkTo(GameHarness game, String address) {
        return game.node(n -> {
            Object l = GameHarness.field(n, "listener");
            for (Object h : l instanceof HandlerChain ? ((HandlerChain) l).toArray() : new Object[] {l}) {
                if (h instanceof UrlListener && address.equals(GameHarness.field(h, "url"))) {
                    return true;
                }
            }
            return false;
        });
    }

    private static void assertViewed(GameHarness game, String address) {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            game.pump(50);
            intent = shadowOf(game.activity).getNextStartedActivity();
        }
        assertNotNull("no activity started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }
}
