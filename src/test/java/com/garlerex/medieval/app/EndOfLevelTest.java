package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.arena.Mount;
import com.garlerex.medieval.arena.ProgressTracker;
import com.nornetor.engine.level.ScoreState;
import com.nornetor.game.screens.ProgressLevel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the end of a level: the tally (2038), the result saved, the linked level unlocked, kills counted. */
@RunWith(RobolectricTestRunner.class)
public class EndOfLevelTest {

    @Test
    public void aCompletedLevelShowsTheTallySavesItsResultAndUnlocksItsLink() {
        GameHarness game = new GameHarness().start();
        LevelScene level = HintTest.playFirstLevel(game);
        KillAchievement save = (KillAchievement) ((ProgressLevel) BestiaryTest.core(game).getLocalizer()).getProgress();
        assertFalse("level 1 is locked before", save.getLevel(0, 1).hasAnyFlag(1));
        // A witch is swiped away, aimed where it shows; the swipe is waited on and, on a miss, tried
        // again on the next witch past z -20. The others escape.
        Mount witch = null;
        String kills = null;
        for (long end = System.currentTimeMillis() + 30000; (witch == null || witch.getState() < 102)
                && System.currentTimeMillis() < end; ) {
            witch = (Mount) LevelTest.enemyPast(game, level, -20);
            kills = ProgressTracker.killsKey(witch.getData());
            float[] at = LevelTest.onScreen(level, witch);
            LevelTest.swipe(game, at[0], at[1], 0, -150);
            for (long hit = System.currentTimeMillis() + 1000; witch.getState() < 102 && System.currentTimeMillis() < hit; ) {
                game.pump(20);
            }
        }
        assertTrue("a witch is launched", witch.getState() >= 102);
        // The waves run out; the level is complete (6) while health is left, then the tally shows.
        game.waitForScreen(2038, 90000);
        assertEquals("CountdownScreen", game.frame().getClass().getSimpleName());
        assertEquals(6, level.getStage());
        assertTrue(level.getHealth() > 0);
        // The tally counts the score up; its continue item (type 7) brings the book back.
        game.pump(3000);
        game.tap(game.node(n -> n.getColumn() == 7 && n.getCurrentLayer() != null));
        game.waitForScreen(2022, 30000);
        ScoreState result = (ScoreState) save.getLevel(0, 0);
        assertNotEquals("the result is recorded", Integer.MIN_VALUE, result.getScore());
        assertTrue("R0C0 links to R0C1, now open", save.getLevel(0, 1).hasAnyFlag(1));
        assertEquals("the kill is counted", 1, BestiaryTest.core(game).getLocalizer().getBuffer().getIntOr(kills, 0));
        game.finish();

        // The result and the unlock were saved: a new start reads them back.
        game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        save = (KillAchievement) ((ProgressLevel) BestiaryTest.core(game).getLocalizer()).getProgress();
        assertEquals(result.getScore(), ((ScoreState) save.getLevel(0, 0)).getScore());
        assertTrue(save.getLevel(0, 1).hasAnyFlag(1));
        assertEquals(1, BestiaryTest.core(game).getLocalizer().getBuffer().getIntOr(kills, 0));
        game.finish();
    }
}
