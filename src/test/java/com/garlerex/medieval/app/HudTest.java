package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlerex.medieval.arena.Crank;
import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.arena.Mount;
import com.garlerex.medieval.arena.SpinBehaviour;
import com.garlerex.medieval.arena.Wheel;
import com.garlerex.medieval.ui.ArmyView;
import com.nornetor.game.screens.ProgressLevel;
import com.nornetor.game.screens.SkeletonGameCore;
import com.nornetor.world.entity.SceneNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the HUD's spells, cast by touches on the game's view. */
@RunWith(RobolectricTestRunner.class)
public class HudTest {

    /** The first node of the layer that the test accepts, or null. */
    static SceneNode find(SceneNode layer, java.util.function.Predicate<SceneNode> match) {
        for (int i = 0, n = layer.getChildren() == null ? 0 : layer.getChildren().getSize(); i < n; i++) {
            if (layer.getChild(i) != null && match.test(layer.getChild(i))) {
                return layer.getChild(i);
            }
        }
        return null;
    }

    @Test
    public void theFireWheelSpellHangsWhereTheFieldIsTappedAndKillsTheBikerThatRunsIntoIt() {
        // The biker's tutorial level (open once a biker was killed) carries the fire wheel spell.
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 9);
        long end = System.currentTimeMillis() + 60000;
        assertEquals("one spell: the fire wheel", 0, level.getWaveType(0));

        game.tap(game.node(n -> n instanceof LevelButton));
        assertEquals("the spell button selects the wheel", 0, level.getSelectedSlot());
        // A biker has just come out: the wheel, put in its lane, hangs there until it runs into it.
        while (!(level.findTopTower() instanceof SpinBehaviour && LevelTest.position(level.findTopTower())[2] < -60)) {
            assertTrue("a biker comes", System.currentTimeMillis() < end);
            game.pump(10);
        }
        game.tap(400, 260);
        Wheel wheel = (Wheel) find(level.getChild(6), n -> n instanceof Wheel);
        assertTrue("a hanging wheel", wheel != null && wheel.getState() == 2);
        assertEquals(-1, level.getSelectedSlot());
        while (level.getScoreTable().getNodeCount() == 0) {
            assertTrue("the biker runs into the wheel", System.currentTimeMillis() < end);
            game.pump(20);
        }
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        assertEquals("the wheel scatters", 100, wheel.getState());
        assertTrue("the biker and its bike are flung off", find(level.getChild(3), n -> n.getState() == 106) != null);
        game.finish();
    }

    @Test
    public void theBoostSpellRunsEightSecondsWhileAFastUpwardSwipeLaunchesAnyEnemy() {
        // Level 3 of stage 1 carries one boost (type 1) besides the fire wheel. Its page and marker
        // are open in the save, as winning its links leaves them; its enemy types were met (no hints).
        GameHarness game = new GameHarness().start();
        SkeletonGameCore core = BestiaryTest.meetEveryType(game);
        KillAchievement save = (KillAchievement) ((ProgressLevel) core.getLocalizer()).getProgress();
        for (int i : new int[] {0, 3}) {
            save.getLevel(1, i).addFlags(1);
            save.getLevel(1, i).setFlagged(true);
        }
        game.tap(game.target(2022));
        ArmyView view = MapTest.book(game);
        game.tap(game.node(n -> n.getRow() == 508 && n.getColumn() == 47));
        game.pump(2500);
        float[] at = MapTest.onScreen(view, view.getChild(4).getChild(1).getChild(1).getChild(3));
        game.tap(at[0], at[1]);
        game.waitForScreen(2014, 30000);
        LevelScene level = (LevelScene) save.getGame();
        assertEquals(1003, level.getLevelData().getTag());
        long end = System.currentTimeMillis() + 30000;
        while (level.getState() != 2 || !(Boolean) GameHarness.field(level, "acceptsAllEvents")) {
            assertTrue("the level runs and takes input", System.currentTimeMillis() < end);
            game.pump(20);
        }
        assertEquals("the fire wheel, then one boost", 0, level.getWaveType(0));
        assertEquals(1, level.getWaveType(1));

        // An enemy other than a witch comes: it does not die by an upward swipe.
        java.util.function.Predicate<SceneNode> shown = n -> n.getState() == 101 && !(n instanceof Crank)
                && LevelTest.position(n)[2] > -20;
        for (end = System.currentTimeMillis() + 40000; find(level.getChild(4), shown) == null; ) {
            assertTrue("an enemy other than a witch comes", System.currentTimeMillis() < end);
            game.pump(20);
        }
        game.tap(game.node(n -> n instanceof LevelButton && n.getColumn() == 57));
        int boost = level.getBoostTimer();
        assertTrue("the boost runs for 8 s: " + boost, boost > 7000 && boost <= 8000);
        assertEquals("the one boost is spent", 0, level.getWaveCount(1));
        // While it runs, a fast upward swipe launches it too, a kill the level counts.
        while (level.getScoreTable().getNodeCount() == 0) {
            assertTrue("a boosted swipe launches the enemy", level.getBoostTimer() > 0);
            Mount enemy = (Mount) find(level.getChild(4), shown);
            if (enemy != null) {
                float[] p = LevelTest.onScreen(level, enemy);
                LevelTest.swipe(game, p[0], p[1], 0, -300);
            }
            game.pump(20);
        }
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        for (end = System.currentTimeMillis() + 15000; level.getBoostTimer() > 0; ) {
            assertTrue("the boost ends", System.currentTimeMillis() < end);
            game.pump(50);
        }
        game.finish();
    }
}
