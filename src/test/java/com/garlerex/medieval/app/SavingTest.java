package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the player's profile is written when a screen is left and a new activity reads it back. */
@RunWith(RobolectricTestRunner.class)
public class SavingTest {

    @Test
    public void profileSurvivesARestart() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        // as the end of a level records it
        game.engine().getTimer().getLocalizer().getBuffer().putInt("NUM_DIFFICULTIES_COMPLETED", 1);
        game.tap(game.target(2007));
        game.waitForScreen(2007, 10000);
        game.finish();
        assertTrue(new File(game.activity.getFilesDir(), "user_0.recstr").exists());

        GameHarness again = new GameHarness().start();
        again.waitForScreen(2004, 30000);
        assertEquals(1, again.engine().getTimer().getLocalizer().getBuffer().getInt("NUM_DIFFICULTIES_COMPLETED"));
        again.finish();
    }
}
