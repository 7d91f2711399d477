package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: each main-menu item leads to its screen; the back key goes back, and asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void eachItemLeadsToItsScreen() {
        // play opens the level book, then help and options
        for (int id : new int[] {2022, 2007, 2009}) {
            GameHarness game = new GameHarness().start();
            game.waitForScreen(2004, 30000);
            game.tap(game.target(id));
            game.waitForScreen(id, 10000);
            game.finish();
        }
    }

    @Test
    public void backLeavesAScreenAndAsksBeforeLeavingTheGame() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        // on help, back goes to help's back item, not to its list items nor to the menu's exit item
        game.tap(game.target(2007));
        game.waitForScreen(2007, 10000);
        game.back(2004);
        // on the main menu, back is the exit item: "no" stays, and the item asks again each time
        game.back(2013);
        game.tap(game.tagged("nooo"));
        game.waitForScreen(2004, 10000);
        game.tap(game.target(2013));
        game.waitForScreen(2013, 10000);
        game.tap(game.tagged("yess"));
        game.waitForScreen(2001, 10000);
        assertEquals("BlankScreen", game.frame().getClass().getSimpleName());
        game.finish();
    }
}
