package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.arena.SpinBehaviour;
import com.garlerex.medieval.arena.Wheel;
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
}
