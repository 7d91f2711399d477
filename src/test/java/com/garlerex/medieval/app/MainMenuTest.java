package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: each main-menu item leads to its screen; the back key asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void eachItemLeadsToItsScreenAndBackAsksBeforeLeaving() {
        // play opens the level book, then help and options
        for (int id : new int[] {2022, 2007, 2009}) {
            GameHarness game = new GameHarness().start();
            game.waitForScreen(2004, 30000);
            game.tap(game.target(id));
            game.waitForScreen(id, 10000);
            game.finish();
        }
        // back asks first: "no" stays, "yes" leaves to the blank screen
        for (String answer : new String[] {"nooo", "yess"}) {
            GameHarness game = new GameHarness().start();
            game.waitForScreen(2004, 30000);
            game.target(2013);
            game.key(KeyEvent.KEYCODE_BACK);
            game.waitForScreen(2013, 10000);
            game.tap(game.tagged(answer));
            game.waitForScreen(answer.equals("yess") ? 2001 : 2004, 10000);
            assertEquals(answer.equals("yess") ? "BlankScreen" : "TitleScreen", game.frame().getClass().getSimpleName());
            game.finish();
        }
    }
}
