package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import com.garlerex.medieval.arena.Crank;
import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.arena.Mount;
import com.garlerex.medieval.arena.Mover;
import com.garlerex.medieval.arena.PickupSprite;
import com.garlerex.medieval.arena.Spawner;
import com.garlerex.medieval.ui.ArmyView;
import com.nornetor.game.screens.ProgressLevel;
import com.nornetor.game.screens.SkeletonGameCore;
import com.nornetor.geometry.AxisBox;
import com.nornetor.gfx.vertex.PerspectiveCamera;
import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.SceneNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: playing the first level, reached from the main menu and the book as a player does. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    /** Plays level 0 of stage 0: play, then its marker on the map. */
    static LevelScene startFirstLevel(GameHarness game) {
        LevelScene level = HintTest.playFirstLevel(game);
        for (long end = System.currentTimeMillis() + 10000; level.getState() != 2 && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        return level;
    }

    /** The first enemy of the level's unit layer once it has walked past zFar, or fails. */
    static SceneNode enemyPast(GameHarness game, LevelScene level, float zFar) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            SceneNode units = level.getChild(4);
            for (int i = 0; i < units.getChildCount(); i++) {
                SceneNode u = units.getChild(i);
                if (u != null && u.getState() == 101 && position(u)[2] > zFar) {
                    return u;
                }
            }
            game.pump(20);
        }
        throw new AssertionError("no enemy came past z " + zFar);
    }

    static float[] position(SceneNode n) {
        float[] p = {0, 0, 0, 1};
        n.getWorldTransform().transformFloats(p, 0, 1, 4);
        return p;
    }

    /** Where the node shows on the 800x480 view, through the actor's camera. */
    static float[] onScreen(ActorEntity actor, SceneNode node) {
        float[] p = position(node);
        AxisBox out = new AxisBox();
        ((PerspectiveCamera) actor.getOwner()).transformVertex(new float[] {p[0], p[1] + 3, p[2]}, 1, out);
        return new float[] {((out.minX + out.maxX) / 2 + 1) * GameHarness.WIDTH / 2,
                (1 - (out.minY + out.maxY) / 2) * GameHarness.HEIGHT / 2};
    }

    /** A finger put down at (x, y) and moved by (dx, dy) over about 60 ms; returns its down time. */
    static long drag(GameHarness game, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        game.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        game.pump(15);
        for (int i = 1; i <= 6; i++) {
            game.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 6, y + dy * i / 6, 0));
            game.pump(10);
        }
        return t;
    }

    /** A drag (see drag), then lifted. */
    static void swipe(GameHarness game, float x, float y, float dx, float dy) {
        long t = drag(game, x, y, dx, dy);
        game.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        game.pump(100);
    }

    @Test
    public void wavesWalkTheLaneAnUpwardSwipeKillsAWitchAndEscapesCostHealth() {
        GameHarness game = new GameHarness().start();
        LevelScene level = startFirstLevel(game);
        assertEquals(2, level.getState());
        assertEquals(30, level.getHealth());

        // The hint's demo launches the first witch, a new type; once the level takes the player's
        // input again, a swipe launches the next (state 102 on), aimed where it shows while it is not
        // attacking (a swipe then scores nothing).
        Mount witch = null;
        for (long end = System.currentTimeMillis() + 30000; (witch == null || witch.getState() < 102)
                && System.currentTimeMillis() < end; ) {
            witch = (Mount) enemyPast(game, level, -20);
            if (!(Boolean) GameHarness.field(level, "acceptsAllEvents") || !(witch.getColumn() == 0
                    || !(Boolean) GameHarness.call(witch, "isOnAttackNode") && (Integer) GameHarness.field(witch, "cooldown") > 600)) {
                game.pump(20);
                continue;
            }
            float[] at = onScreen(level, witch);
            swipe(game, at[0], at[1], 0, -150);
            for (long hit = System.currentTimeMillis() + 3000; witch.getState() < 102 && System.currentTimeMillis() < hit; ) {
                game.pump(20);
            }
        }
        assertTrue(witch instanceof Crank);
        assertTrue("the swiped witch is launched", witch.getState() >= 102);
        // Its combo is scored once the combo window closes.
        int[] scores = (int[]) GameHarness.field(level, "scores");
        for (long end = System.currentTimeMillis() + 5000; scores[0] == 0 && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        assertTrue(scores[0] > 0);

        // The witches nobody swipes reach the end of the lane, each costing health, and the level is
        // won once its waves are done and no enemy is left.
        long end = System.currentTimeMillis() + 40000;
        while (level.getState() == 2 && System.currentTimeMillis() < end) {
            game.pump(100);
        }
        assertEquals(6, level.getState());
        assertTrue(level.getHealth() < 30 && level.getHealth() > 0);
        game.finish();
    }

    @Test
    public void thePauseMenuResumesRestartsAndQuitsToTheBook() {
        GameHarness game = new GameHarness().start();
        LevelScene level = startFirstLevel(game);
        game.tap(game.target(2015));
        game.waitForScreen(2015, 10000);
        int paused = level.getElapsedTime();
        game.pump(500);
        assertEquals("the level clock stops while paused", paused, level.getElapsedTime());
        game.tap(game.target(2014));
        game.waitForScreen(2014, 10000);
        game.pump(500);
        assertTrue(level.getElapsedTime() > paused);

        KillAchievement save = (KillAchievement) ((com.nornetor.game.screens.SkeletonGameCore) game.engine().getTimer()).getWorld();
        restart(game);
        LevelScene restarted = (LevelScene) save.getGame();
        assertTrue("restart plays a new level", restarted != level);
        assertEquals(0, restarted.getLevelData().getTag());
        assertTrue(restarted.getElapsedTime() < paused + 500);

        game.tap(game.target(2015));
        game.waitForScreen(2015, 10000);
        game.tap(game.node(n -> n.getRow() == 508 && n.getColumn() == 37 && n.getCurrentLayer() != null));
        game.waitForScreen(2019, 10000);
        game.tap(game.node(n -> n.getTag() == YES && n.getCurrentLayer() != null));
        game.waitForScreen(2022, 20000);
        game.finish();
    }

    @Test
    public void theLevelIsLostWhenAnEscapeTakesTheLastHealth() throws ReflectiveOperationException {
        GameHarness game = new GameHarness().start();
        LevelScene level = startFirstLevel(game);
        java.lang.reflect.Field health = LevelScene.class.getDeclaredField("health");
        health.setAccessible(true);
        health.setInt(level, 1);
        for (long end = System.currentTimeMillis() + 20000; level.getState() == 2 && System.currentTimeMillis() < end; ) {
            game.pump(50);
        }
        assertEquals("failed", 5, level.getState());
        assertEquals(0, level.getHealth());
        game.finish();
    }

    /** Restarts the level from the pause menu: pause 2015, restart 2017, yes. */
    static void restart(GameHarness game) {
        game.tap(game.target(2015));
        game.waitForScreen(2015, 10000);
        game.tap(game.node(n -> n.getRow() == 508 && n.getColumn() == 36 && n.getCurrentLayer() != null));
        game.waitForScreen(2017, 10000);
        game.tap(game.node(n -> n.getTag() == YES && n.getCurrentLayer() != null));
        game.waitForScreen(2014, 20000);
    }

    /** With every enemy type met (no hints) and its marker open, plays level i of stage 0 from the book. */
    static KillAchievement playStageZeroLevel(GameHarness game, int i) {
        SkeletonGameCore core = BestiaryTest.meetEveryType(game);
        KillAchievement save = (KillAchievement) ((ProgressLevel) core.getLocalizer()).getProgress();
        save.getLevel(0, i).addFlags(1);
        save.getLevel(0, i).setFlagged(true);
        game.tap(game.target(2022));
        ArmyView view = MapTest.book(game);
        game.pump(2500);
        float[] at = MapTest.onScreen(view, view.getChild(4).getChild(0).getChild(1).getChild(i));
        game.tap(at[0], at[1]);
        game.waitForScreen(2014, 30000);
        return save;
    }

    /**
     * Plays on until a tap collects a pickup of the kind (0 health, 1 freeze) that an enemy carries
     * (about one in 30 carries one) once the pickup is past z -25, restarting the level from the
     * pause menu each time it ends. For health it taps only while no enemy is within 0.5 s of its
     * lane's end, so that no escape costs health meanwhile. Returns the health before the tap.
     */
    static int collectPickup(GameHarness game, KillAchievement save, int kind) {
        for (long end = System.currentTimeMillis() + 300000; System.currentTimeMillis() < end; game.pump(20)) {
            LevelScene level = (LevelScene) save.getGame();
            if (level.getState() == 5 || level.getState() == 6) {
                restart(game);
                continue;
            }
            Mount carrier = null;
            boolean safe = level.getState() == 2;
            SceneNode units = level.getChild(4);
            for (int i = 0; i < units.getChildCount(); i++) {
                Mount u = (Mount) units.getChild(i);
                if (u != null && u.getState() == 101) {
                    Mover lane = (Mover) GameHarness.field(u, "rider");
                    safe &= kind != 0 || lane.getLength() - (Float) GameHarness.field(u, "progress") > (u.getSpeed() + lane.getRate()) * 0.5f;
                    if (u.getChild(1) instanceof PickupSprite && u.getChild(1).getColumn() == kind && position(u.getChild(1))[2] > -25) {
                        carrier = u;
                    }
                }
            }
            if (safe && carrier != null) {
                SceneNode pickup = carrier.getChild(1);
                int health = level.getHealth();
                float[] at = onScreen(level, pickup);
                game.tap(at[0], at[1]);
                if (carrier.getChild(1) != pickup && carrier.getState() == 101) {
                    return health;
                }
            }
        }
        throw new AssertionError("no pickup of kind " + kind + " was collected");
    }

    @Test
    public void aTappedHealthPickupHealsThreeButNotAboveThirty() {
        // Level 13 of stage 0 carries health pickups only. Escapes take health away; a pickup
        // collected below 28 shows the full three.
        GameHarness game = new GameHarness().start();
        KillAchievement save = playStageZeroLevel(game, 13);
        int before;
        do {
            before = collectPickup(game, save, 0);
            assertEquals("healed from " + before, Math.min(before + 3, 30), ((LevelScene) save.getGame()).getHealth());
        } while (before > 27);
        game.finish();
    }

    @Test
    public void aTappedFreezePickupHoldsSpawnersEnemiesAndTheClockForFiveSeconds() {
        // Level 14 of stage 0 carries health and freeze pickups.
        GameHarness game = new GameHarness().start();
        KillAchievement save = playStageZeroLevel(game, 14);
        collectPickup(game, save, 1);
        LevelScene level = (LevelScene) save.getGame();
        int freeze = level.getRageTimer();
        assertTrue("the freeze runs for 5 s: " + freeze, freeze > 4000 && freeze <= 5000);
        Mount enemy = null;
        for (int i = 0; i < level.getChild(4).getChildCount(); i++) {
            Mount u = (Mount) level.getChild(4).getChild(i);
            if (u != null && u.getState() == 101 && (enemy == null || (Float) GameHarness.field(u, "progress") < (Float) GameHarness.field(enemy, "progress"))) {
                enemy = u;
            }
        }
        Spawner spawner = (Spawner) GameHarness.node(level, n -> n instanceof Spawner);
        int clock = level.getElapsedTime();
        Object progress = GameHarness.field(enemy, "progress");
        int spawned = (Integer) GameHarness.field(spawner, "elapsed");
        game.pump(1000);
        assertTrue(level.getRageTimer() > 0);
        assertEquals("the level clock holds", clock, level.getElapsedTime());
        assertEquals("the enemies hold", progress, GameHarness.field(enemy, "progress"));
        assertEquals("the spawners hold", spawned, GameHarness.field(spawner, "elapsed"));
        for (long end = System.currentTimeMillis() + 10000; level.getRageTimer() > 0; ) {
            assertTrue("the freeze ends", System.currentTimeMillis() < end);
            game.pump(20);
        }
        game.pump(500);
        assertTrue(level.getElapsedTime() > clock);
        assertTrue((Float) GameHarness.field(enemy, "progress") > (Float) progress);
        assertTrue((Integer) GameHarness.field(spawner, "elapsed") > spawned);
        game.finish();
    }

    /** The confirmation dialogs' yes item. */
    private static final int YES = 2036691827;
}
