/*
 * Reads the game's own save, reached through the core's localizer once screen 2004 shows. It
 * checks level (0, 0)'s grade thresholds and best grade. It also calls LevelSetSave's private
 * advanceLevel on level (0, 15) to see which levels and stages it unlocks.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlerex.medieval.arena.KillAchievement;
import com.nornetor.engine.level.MatrixState;
import com.nornetor.engine.level.ScoreState;
import com.nornetor.game.screens.ProgressLevel;
import com.nornetor.level.LevelSetSave;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the end of a level rests on, on the game's own level definitions and save. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

    @Test
    public void gradesFollowTheLevelsThresholdsAndTheBestGradeNeverDrops() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        KillAchievement save = (KillAchievement) ((ProgressLevel) BestiaryTest.core(game).getLocalizer()).getProgress();
        ScoreState level = (ScoreState) save.getLevel(0, 0);
        int[] t = (int[]) GameHarness.field(level, "gradeThresholds");
        assertEquals(3, t.length);
        assertEquals(0, t[0]);
        assertTrue("the third grade needs more than the second", t[2] > t[1]);
        // Traced on the thresholds: -1 gives -1, t[1]-1 gives 0, t[1] gives 1, and anything past
        // t[2] gives 2.
        assertEquals(-1, level.gradeFor(-1));
        assertEquals(0, level.gradeFor(t[1] - 1));
        assertEquals(1, level.gradeFor(t[1]));
        assertEquals(2, level.gradeFor(t[2] + 1000));
        // A score of exactly t[2] must earn grade 2, and the later 0 must not lower the stored
        // best.
        level.setScore(t[2]);
        level.setScore(0);
        assertEquals(2, level.getBestGrade());
        game.finish();
    }

    @Test
    public void completingALevelUnlocksTheLevelsItLinksToEvenInAnotherStage() throws Exception {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        KillAchievement save = (KillAchievement) ((ProgressLevel) BestiaryTest.core(game).getLocalizer()).getProgress();
        // advanceLevel is private, so it is looked up by its exact parameter types and made
        // accessible.
        Method advance = LevelSetSave.class.getDeclaredMethod("advanceLevel", MatrixState.class, int.class, int.class);
        advance.setAccessible(true);
        // Stage 1 starts locked, so the unlock below can only come from the advance.
        assertFalse(save.getLevelSet(1).isUnlocked());
        // R0C15 links to R1C0 only: stage 1 opens, R0C14 (its neighbour) stays as it was.
        advance.invoke(save, save.getLevel(0, 15), 0, 15);
        assertTrue(save.getLevel(1, 0).hasAnyFlag(1));
        assertTrue(save.getLevelSet(1).isUnlocked());
        // The neighbour staying unflagged shows that unlocking follows links, not adjacency.
        assertFalse(save.getLevel(0, 14).hasAnyFlag(1));
        game.finish();
    }
}
