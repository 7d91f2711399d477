package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.ui.ArmyView;
import com.nornetor.geometry.AxisBox;
import com.nornetor.gfx.vertex.PerspectiveCamera;
import com.nornetor.world.entity.SceneNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the main menu's play opens the level book; stage 0 is open, a marker tap starts its level. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void playOpensTheBookOnStageZeroAndAMarkerTapStartsItsLevel() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.tap(game.target(2022));
        ArmyView view = book(game);
        BookScreen book = (BookScreen) game.frame();
        KillAchievement save = (KillAchievement) GameHarness.field(book, "book");

        assertEquals(3, save.getLevelSetCount());
        assertTrue(save.getLevelSet(0).isUnlocked());
        assertFalse(save.getLevelSet(1).isUnlocked());
        assertFalse(save.getLevelSet(2).isUnlocked());
        // Page 0 with no arrows: nothing before it, and the next page is locked.
        SceneNode background = (SceneNode) GameHarness.field(book, "background");
        assertNull(background.getChild(0));
        assertNull(background.getChild(1));
        // One rig, for the open stage only, with a marker per level; only the first level is playable.
        SceneNode rigs = view.getChild(4);
        assertNotNull(rigs.getChild(0));
        assertNull(rigs.getChild(1));
        assertNull(rigs.getChild(2));
        SceneNode markers = rigs.getChild(0).getChild(1);
        assertEquals(save.getLevelSet(0).getLevelCount(), markers.getChildCount());
        assertNotNull(markers.getChild(0).getCurrentLayer());
        assertNull(markers.getChild(1).getCurrentLayer());
        // A level never played has no best grade (-1): its marker wears the plain face.
        assertEquals(-1, GameHarness.field(markers.getChild(0), "lastColor"));

        game.pump(2500);
        float[] at = onScreen(view, markers.getChild(0));
        game.tap(at[0], at[1]);
        game.waitForScreen(2014, 30000);
        assertEquals(0, save.getCurrentLevel());
        assertEquals(0, save.getCurrentStage());
        LevelScene level = (LevelScene) save.getGame();
        assertEquals(0, level.getLevelData().getTag());
        game.finish();
    }

    /** Waits for the book 2022 to be on top with its map view attached, and returns the view. */
    static ArmyView book(GameHarness game) {
        game.waitForScreen(2022, 30000);
        for (long end = System.currentTimeMillis() + 10000; !(game.frame() instanceof BookScreen)
                || GameHarness.field(game.frame(), "bookState") == null; game.pump(20)) {
            assertTrue("the book's map view attached", System.currentTimeMillis() < end);
        }
        return (ArmyView) GameHarness.field(game.frame(), "bookState");
    }

    /** Where the node's origin shows on the 800x480 view, through the map camera's own projection. */
    static float[] onScreen(ArmyView view, SceneNode node) {
        float[] p = {0, 0, 0, 1};
        node.getWorldTransform().transformFloats(p, 0, 1, 4);
        AxisBox out = new AxisBox();
        ((PerspectiveCamera) view.getOwner()).transformVertex(new float[] {p[0], p[1], p[2]}, 1, out);
        return new float[] {((out.minX + out.maxX) / 2 + 1) * GameHarness.WIDTH / 2,
                (1 - (out.minY + out.maxY) / 2) * GameHarness.HEIGHT / 2};
    }
}
