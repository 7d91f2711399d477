package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.arena.ProgressTracker;
import com.garlerex.medieval.ui.ArmyView;
import com.nornetor.engine.level.LevelNode;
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
        // Nobody plays: the hint's demo launches the first witch, the new type; the others escape.
        // The waves run out; the level is complete (6) while health is left, then the tally shows.
        game.waitForScreen(2038, 90000);
        assertEquals("CountdownScreen", game.frame().getClass().getSimpleName());
        assertEquals(6, level.getStage());
        assertTrue(level.getHealth() > 0);
        // The tally counts the score up; its continue item (type 7) brings the book back.
        game.pump(3000);
        game.tap(game.node(n -> n.getColumn() == 7 && n.getCurrentLayer() != null));
        ArmyView view = MapTest.book(game);
        game.pump(500);
        assertNotEquals("the marker wears its best grade", -1,
                GameHarness.field(view.getChild(4).getChild(0).getChild(1).getChild(0), "lastColor"));
        ScoreState result = (ScoreState) save.getLevel(0, 0);
        assertNotEquals("the result is recorded", Integer.MIN_VALUE, result.getScore());
        assertTrue("R0C0 links to R0C1, now open", save.getLevel(0, 1).hasAnyFlag(1));
        assertEquals("the demo's kill is tracked", 1, level.getScoreTable().getNodeCount());
        LevelNode witches = level.getScoreTable().getNode(0);
        String kills = ProgressTracker.killsKey(witches.getCell());
        assertTrue(witches.getCount() >= 1);
        assertEquals("the level's kills are counted", witches.getCount(), BestiaryTest.core(game).getLocalizer().getBuffer().getIntOr(kills, 0));
        game.finish();

        // The result and the unlock were saved: a new start reads them back.
        game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        save = (KillAchievement) ((ProgressLevel) BestiaryTest.core(game).getLocalizer()).getProgress();
        assertEquals(result.getScore(), ((ScoreState) save.getLevel(0, 0)).getScore());
        assertTrue(save.getLevel(0, 1).hasAnyFlag(1));
        assertEquals(witches.getCount(), BestiaryTest.core(game).getLocalizer().getBuffer().getIntOr(kills, 0));
        game.finish();
    }
}
