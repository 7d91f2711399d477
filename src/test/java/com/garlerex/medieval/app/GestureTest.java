package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.arena.SlashBehaviour;
import com.nornetor.world.entity.SceneNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: an enemy type other than the witch dies by its own gesture on the game's view. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Test
    public void aSidewaysFlickSweepsTheKnightAway() {
        // The knight's tutorial level, listed once a knight was killed.
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 2);
        SceneNode knight = LevelTest.enemyPast(game, level, -20);
        assertTrue(knight instanceof SlashBehaviour);
        float[] at = LevelTest.onScreen(level, knight);
        LevelTest.swipe(game, at[0] - 75, at[1], 150, 0);
        assertEquals("the flick sweeps it off its lane", 106, knight.getState());
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        game.finish();
    }
}
