/*
 * Starts the game, waits for the main menu and checks, from the harness's ordered list of entered
 * screen ids, that the developer splash came before the title splash. It then drives the
 * Robolectric activity controller through pause, stop, restart and resume, and reads the engine's
 * private state field after each pair.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nornetor.app.screen.GameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the activity starts, the engine runs intro, splashes, main menu; the lifecycle reaches it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void introThenSplashesThenMainMenuAndLifecycleReachesTheEngine() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        // indexOf gives the first entry of that screen, or -1 if it never showed.
        int developer = game.entered.indexOf(2035);
        assertTrue("developer splash shown: " + game.entered, developer >= 0);
        assertTrue("title splash after it: " + game.entered, game.entered.indexOf(2036) > developer);
        assertEquals("TitleScreen", GameHarness.call(game.engine().getTimer(), "getCurrentFrame").getClass().getSimpleName());

        // Kept in a local because game.engine() is null once the harness has finished.
        GameEngine engine = game.engine();
        assertTrue(engine.isRunning());
        game.controller.pause().stop();
        assertEquals(2, GameHarness.field(engine, "state"));
        game.controller.restart().resume();
        assertEquals(1, GameHarness.field(engine, "state"));
        game.finish();
        assertNull(game.engine());
        assertFalse(engine.isRunning());
    }
}
