package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: a link item on the links page starts an Android view intent with the link's address. */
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
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            game.pump(50);
            intent = shadowOf(game.activity).getNextStartedActivity();
        }
        assertNotNull("no activity started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
        game.finish();
    }
}
