/*
 * Drives the bestiary screen 2023, reached from the main menu through help screen 2007.
 * openBestiary walks the frame's scene tree and collects each node whose current layer index is
 * 2014; each entry's tag is the index of an enemy part in the GameArena. A part is listed once a
 * kill count is written under ProgressTracker.killsKey in the localizer's buffer, which
 * playTutorial and meetEveryType do before the list opens. playing waits until the gameplay screen
 * is on top and returns its LevelScene. The tests check that only the first part is listed with no
 * kills, that a part with kills is added, and that a scrolled entry plays its own tutorial.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlerex.medieval.arena.AttackProfile;
import com.garlerex.medieval.arena.GameArena;
import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.arena.ProgressTracker;
import com.garlerex.medieval.arena.SiegeUnit;
import com.nornetor.game.screens.GameplayScreen;
import com.nornetor.game.screens.SkeletonGameCore;
import com.nornetor.world.entity.SceneNode;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the bestiary (help, 'tuto', screen 2023) lists enemy types; choosing one plays its tutorial level. */
@RunWith(RobolectricTestRunner.class)
public class BestiaryTest {

    /** From the main menu through help to the bestiary; returns its entries (items leading to 2014). */
    static List<SceneNode> openBestiary(GameHarness game) {
        game.waitForScreen(2004, 30000);
        game.tap(game.target(2007));
        game.waitForScreen(2007, 10000);
        game.tap(game.target(2023));
        game.waitForScreen(2023, 10000);
        game.target(2014);
        List<SceneNode> found = new ArrayList<>();
        // The walk is depth first, parent before children, so entries come in tree order; the
        // tests index entries by that order.
        collect(game.frame(), found);
        return found;
    }

    private static void collect(SceneNode n, List<SceneNode> found) {
        if (n.getCurrentLayer() != null && n.getCurrentLayer().getLayerIndex() == 2014) {
            found.add(n);
        }
        // slots is the size of the child array, empty slots included, so null children are
        // skipped; a node without a child array has 0 slots.
        for (int i = 0, slots = n.getChildren() == null ? 0 : n.getChildren().getSize(); i < slots; i++) {
            if (n.getChild(i) != null) {
                collect(n.getChild(i), found);
            }
        }
    }

    /** With one kill of the given type counted, plays its tutorial level from the bestiary until it runs. */
    static LevelScene playTutorial(GameHarness game, int part) {
        game.waitForScreen(2004, 30000);
        SkeletonGameCore core = core(game);
        // Writing 1 kill for the part before opening the list makes its entry appear.
        core.getLocalizer().getBuffer().putInt(ProgressTracker.killsKey(((GameArena) core.getLayout()).getPartAt(part)), 1);
        for (SceneNode e : openBestiary(game)) {
            // Every entry with a matching tag is tapped; the loop does not stop at the first
            // match.
            if (e.getTag() == part) {
                game.tap(e);
            }
        }
        LevelScene level = playing(game);
        // State 2 is what the tests treat as a running level; the loop gives it up to 30 s.
        for (long end = System.currentTimeMillis() + 30000; level.getState() != 2 && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        return level;
    }

    /** Waits for the play screen 2014 and returns its level. */
    static LevelScene playing(GameHarness game) {
        game.waitForScreen(2014, 20000);
        // The play screen is entered before it is on top of the stack.
        for (long end = System.currentTimeMillis() + 10000; !(game.frame() instanceof GameplayScreen) && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        return (LevelScene) ((GameplayScreen) game.frame()).getProgress().getGame();
    }

    /** On the main menu, counts a kill of every enemy type, so all are listed and none gets a hint. */
    static SkeletonGameCore meetEveryType(GameHarness game) {
        game.waitForScreen(2004, 30000);
        SkeletonGameCore core = core(game);
        GameArena arena = (GameArena) core.getLayout();
        // Covers every part index from 0 to getPartCount - 1, so every type gets an entry.
        for (int i = 0; i < arena.getPartCount(); i++) {
            core.getLocalizer().getBuffer().putInt(ProgressTracker.killsKey(arena.getPartAt(i)), 1);
        }
        return core;
    }

    static SkeletonGameCore core(GameHarness game) {
        // getHost is called by name on the current frame, so renaming it breaks this helper at run
        // time.
        return (SkeletonGameCore) GameHarness.call(game.frame(), "getHost");
    }

    @Test
    public void firstTypeIsListedAndChoosingItPlaysItsTutorialLevel() {
        GameHarness game = new GameHarness().start();
        List<SceneNode> entries = openBestiary(game);
        // With no kills written, only tag 0 is listed.
        assertEquals("only the first enemy type before any kill", 1, entries.size());
        assertEquals(0, entries.get(0).getTag());

        game.tap(entries.get(0));
        game.waitForScreen(2014, 20000);
        SkeletonGameCore core = core(game);
        AttackProfile first = ((GameArena) core.getLayout()).getPartAt(0);
        LevelScene level = (LevelScene) ((GameplayScreen) game.frame()).getProgress().getGame();
        assertTrue("a one-type tutorial level", level.getLevelData() instanceof SiegeUnit);
        // The level's mode and variant fields must match the chosen part's row and column.
        assertEquals("of the chosen type", first.getRow(), GameHarness.field(level.getLevelData(), "mode"));
        assertEquals(first.getColumn(), GameHarness.field(level.getLevelData(), "variant"));
        game.pump(3000);
        // After 3 s of frames the level must have reached state 2.
        assertEquals("the tutorial level runs", 2, level.getState());
        game.finish();
    }

    @Test
    public void aTypeWithKillsIsListedToo() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        SkeletonGameCore core = core(game);
        GameArena arena = (GameArena) core.getLayout();
        core.getLocalizer().getBuffer().putInt(ProgressTracker.killsKey(arena.getPartAt(2)), 1);
        List<SceneNode> entries = openBestiary(game);
        // Part 1 has no kills and so is not listed, leaving tag 0 and tag 2, in that order.
        assertEquals(2, entries.size());
        assertEquals(2, entries.get(1).getTag());
        game.finish();
    }

    @Test
    public void aLongListScrollsAndItsLowerEntriesPlayTheirTutorials() {
        GameHarness game = new GameHarness().start();
        GameArena arena = (GameArena) meetEveryType(game).getLayout();
        List<SceneNode> entries = openBestiary(game);
        // With every part listed in order, entries.get(10) is part 10.
        assertEquals(arena.getPartCount(), entries.size());
        // The jack-in-the-box (part 10) starts below the screen; an upward drag scrolls it up.
        SceneNode jack = entries.get(10);
        assertTrue(screenY(jack) > GameHarness.HEIGHT);
        LevelTest.swipe(game, 400, 420, 0, -300);
        // Scrolling goes on over several frames, so the loop pumps until the entry is above y 400,
        // or until 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; screenY(jack) > 400
                && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        game.tap(jack);
        LevelScene level = playing(game);
        assertEquals("the jack-in-the-box's tutorial", arena.getPartAt(10).getRow(), GameHarness.field(level.getLevelData(), "mode"));
        game.finish();
    }

    private static float screenY(SceneNode n) {
        // The node's local origin, as a point with w of 1, is carried through its world transform;
        // p[1] then holds the y that the tests compare with the screen height.
        float[] p = {0, 0, 0, 1};
        n.getWorldTransform().transformFloats(p, 0, 1, 4);
        return p[1];
    }
}
