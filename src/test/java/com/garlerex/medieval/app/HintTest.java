package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.ui.ArmyView;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.TrackPlayer;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a level with new enemies plays with hints; the gesture demo's pointer is the level's input. */
@RunWith(RobolectricTestRunner.class)
public class HintTest {

    /** From the main menu through the book: taps the first level's marker; returns the running level. */
    static LevelScene playFirstLevel(GameHarness game) {
        game.waitForScreen(2004, 30000);
        game.tap(game.target(2022));
        ArmyView view = MapTest.book(game);
        BookScreen book = (BookScreen) game.frame();
        game.pump(2500);
        float[] at = MapTest.onScreen(view, view.getChild(4).getChild(0).getChild(1).getChild(0));
        game.tap(at[0], at[1]);
        game.waitForScreen(2014, 30000);
        return (LevelScene) ((KillAchievement) GameHarness.field(book, "book")).getGame();
    }

    @Test
    public void theDemoGestureIsPlayedAsPointerInputTheLevelTakes() {
        GameHarness game = new GameHarness().start();
        LevelScene level = playFirstLevel(game);
        HintPopup hint = (HintPopup) game.node(n -> n instanceof HintPopup);
        assertNotNull("the first level's enemies are new: the HUD carries the hint", hint);
        TrackPlayer track = (TrackPlayer) GameHarness.field(hint, "anim");
        long end = System.currentTimeMillis() + 30000;
        while (!track.isReady() && System.currentTimeMillis() < end) {
            game.pump(20);
        }
        assertTrue("a unit came and its gesture is played", track.isReady());
        assertEquals("only the demo's pointer reaches the level", hint.getCurrentFrame(), GameHarness.field(level, "filterOwner"));
        assertFalse((Boolean) GameHarness.field(level, "acceptsAllEvents"));
        // The demo's pointer is posted to the engine's input: a pointer with the demo's id moves along the track.
        int id = hint.getCurrentFrame();
        Set<String> seen = new HashSet<>();
        while (track.isReady() && track.getTrackId() == id) {
            for (Pointer p : (Pointer[]) GameHarness.field(game.engine().getSoundPlayer(), "pointers")) {
                if (p != null && p.getTag() == id) {
                    seen.add(p.getX() + "," + p.getY());
                }
            }
            game.pump(10);
        }
        assertTrue("the demo pointer moved: " + seen, seen.size() > 1);
        // The demo's swipe goes over the unit where it shows: with no other input, a witch is
        // launched (state 102 on) once the demo's pointer reaches it.
        boolean launched = false;
        for (end = System.currentTimeMillis() + 30000; !launched && System.currentTimeMillis() < end; ) {
            game.pump(20);
            launched = HudTest.find(level.getChild(4), n -> n.getState() >= 102) != null;
        }
        assertTrue("the demo's gesture launches a unit", launched);
        game.finish();
    }
}
