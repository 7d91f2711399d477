/*
 * Kills each non-witch enemy type with its own gesture, dispatched as raw MotionEvents on the
 * game's view. Each test opens one tutorial level with BestiaryTest.playTutorial, takes the enemy
 * from LevelTest.enemyPast and checks its behaviour class. It then steps through the gesture,
 * reading private fields by reflection to check each stage. A kill shows as a count of 1 in the
 * first node of the level's score table; state 101 is the one the assertions treat as still
 * standing. The shared helpers hold() and flick() build on LevelTest.drag, LevelTest.swipe and
 * LevelTest.onScreen.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import com.garlerex.medieval.arena.ComboBehaviour;
import com.garlerex.medieval.arena.Flail;
import com.garlerex.medieval.arena.LevelScene;
import com.garlerex.medieval.arena.MultiHitBehaviour;
import com.garlerex.medieval.arena.ShieldBearer;
import com.garlerex.medieval.arena.ShieldBlockBehaviour;
import com.garlerex.medieval.arena.SlashBehaviour;
import com.garlerex.medieval.arena.ThrustBehaviour;
import java.util.function.BooleanSupplier;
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
        // The swipe starts 75 px left of the knight and runs 150 px right, so it crosses the
        // knight's centre halfway through.
        LevelTest.swipe(game, at[0] - 75, at[1], 150, 0);
        assertEquals("the flick sweeps it off its lane", 106, knight.getState());
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        game.finish();
    }

    /** A finger put down at (x, y), dragged by (dx, dy), held there until done (at most 10 s), then lifted. */
    static void hold(GameHarness game, float x, float y, float dx, float dy, BooleanSupplier done) {
        // t is the down time LevelTest.drag used; the moves and the lift reuse it, so Android sees
        // them as one gesture.
        long t = LevelTest.drag(game, x, y, dx, dy);
        // A held finger keeps reporting where it is, as the touch screen does.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            game.view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
            game.pump(20);
        }
        game.view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        game.pump(100);
    }

    @Test
    public void threeTapsFinishTheRedKnight() {
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 7);
        SceneNode knight = LevelTest.enemyPast(game, level, -20);
        assertTrue(knight instanceof MultiHitBehaviour);
        // The knight is re-located before each aim, because it moves between taps; up to three
        // taps are tried for each hit, as long as it still has fewer than tap hits and is in state
        // 101.
        for (int tap = 1; tap <= 3; tap++) {
            // the knight walks on while a tap is on its way: one that lands beside it is aimed again
            for (int aim = 0; aim < 3 && (Integer) GameHarness.field(knight, "hits") < tap && knight.getState() == 101; aim++) {
                float[] at = LevelTest.onScreen(level, knight);
                game.tap(at[0], at[1]);
            }
            // After the first and second taps, the hits count must match exactly and the knight
            // must still stand.
            if (tap < 3) {
                assertEquals(tap, GameHarness.field(knight, "hits"));
                assertEquals("a tap short of three is no kill", 101, knight.getState());
            }
        }
        assertEquals("the third tap finishes it", 1, knight.getState());
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        game.finish();
    }

    @Test
    public void aTapKnocksTheGoblinsArmourOffAndTheNextKillsIt() {
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 12);
        SceneNode goblin = LevelTest.enemyPast(game, level, -20);
        assertTrue(goblin instanceof ShieldBlockBehaviour);
        float[] at = LevelTest.onScreen(level, goblin);
        game.tap(at[0], at[1]);
        // The first tap empties child slot 2 and logs no kill, so the score table has no node yet.
        assertEquals("the armour is knocked off", null, goblin.getChild(2));
        assertEquals(0, level.getScoreTable().getNodeCount());
        // The goblin is re-located, since it has moved since the first tap.
        at = LevelTest.onScreen(level, goblin);
        game.tap(at[0], at[1]);
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        game.finish();
    }

    @Test
    public void theSpiderDiesWhenDraggedDownAndHeld() {
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 11);
        SceneNode spider = LevelTest.enemyPast(game, level, -20);
        assertTrue(spider instanceof Flail);
        float[] at = LevelTest.onScreen(level, spider);
        // Pulled 200 px down and held until its state leaves 101, or for at most 10 s.
        hold(game, at[0], at[1], 0, 200, () -> spider.getState() != 101);
        assertTrue("pulled down and held, it falls", spider.getState() != 101);
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        game.finish();
    }

    @Test
    public void aQuickPullBelowTheLineLetGoAtOnceLeavesTheRestingSpiderHanging() {
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 11);
        SceneNode spider = LevelTest.enemyPast(game, level, -20);
        // 800 ms of pumping lets the spider come to rest before it is touched.
        game.pump(800);
        float[] at = LevelTest.onScreen(level, spider);
        // finger down and pulled 60 pixels within one frame: below the line at once, but not held
        long t = SystemClock.uptimeMillis();
        // Down and move are dispatched before any pump, 10 ms apart, so the engine sees the finger
        // already 60 px lower on its first frame.
        game.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        game.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at[0], at[1] + 60, 0));
        game.pump(60);
        assertEquals("the time it rested does not count as held", 101, spider.getState());
        // The offset field stays under 8, so the pull has not yet dragged the spider far.
        assertTrue((Float) GameHarness.field(spider, "offset") < 8);
        // The finger lifts at t + 70 and the spider still stands: the pull below the line was
        // never held.
        game.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, at[0], at[1] + 60, 0));
        game.pump(100);
        assertEquals(101, spider.getState());
        game.finish();
    }

    /** A flick of 150 pixels across the enemy where it shows now, along (dx, dy) of unit length. */
    static void flick(GameHarness game, LevelScene level, SceneNode enemy, int dx, int dy) {
        float[] at = LevelTest.onScreen(level, enemy);
        // For dx = 0, dy = -1 the swipe starts 75 px below the enemy and ends 75 px above it,
        // since y grows downward on the view.
        LevelTest.swipe(game, at[0] - 75 * dx, at[1] - 75 * dy, 150 * dx, 150 * dy);
    }

    @Test
    public void theVampireTakesTwoTapsThenASidewaysAndAnUpwardSwipe() {
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 4);
        SceneNode vampire = LevelTest.enemyPast(game, level, -20);
        assertTrue(vampire instanceof ShieldBearer);
        flick(game, level, vampire, 1, 0);
        // A sideways flick before any tap leaves leftHit false.
        assertEquals("a swipe before the taps does nothing", false, GameHarness.field(vampire, "leftHit"));
        for (int tap = 0; tap < 2; tap++) {
            float[] at = LevelTest.onScreen(level, vampire);
            game.tap(at[0], at[1]);
        }
        assertEquals(2, GameHarness.field(vampire, "hitCount"));
        // After two taps, a sideways flick alone keeps the vampire in state 101; only the upward
        // flick that follows launches it (106).
        flick(game, level, vampire, 1, 0);
        assertEquals(101, vampire.getState());
        flick(game, level, vampire, 0, -1);
        assertEquals("launched", 106, vampire.getState());
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        game.finish();
    }

    @Test
    public void threeDownwardFlicksLaunchTheCrusher() {
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 6);
        SceneNode crusher = LevelTest.enemyPast(game, level, -20);
        assertTrue(crusher instanceof ComboBehaviour);
        // The first two downward flicks take hitCount to 1 and then 2; the third launches the
        // crusher.
        for (int i = 1; i < 3; i++) {
            flick(game, level, crusher, 0, 1);
            assertEquals(i, GameHarness.field(crusher, "hitCount"));
        }
        flick(game, level, crusher, 0, 1);
        assertTrue("launched", crusher.getState() != 101);
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        game.finish();
    }

    @Test
    public void theMummyUnwindsOnEachSidewaysFlickAndTheThirdFinishesIt() {
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 3);
        SceneNode mummy = LevelTest.enemyPast(game, level, -20);
        assertTrue(mummy instanceof ThrustBehaviour);
        for (int i = 1; i <= 3; i++) {
            // A flick counts while the mummy stands still or unwinds the way it was flicked.
            for (long end = System.currentTimeMillis() + 5000; (Integer) GameHarness.field(mummy, "phaseState") == 1
                    && System.currentTimeMillis() < end; ) {
                game.pump(20);
            }
            flick(game, level, mummy, 1, 0);
            // segment reads 1, 2 and 2 after the three flicks, and the third sets phaseState to 3.
            assertEquals(Math.min(i, 2), GameHarness.field(mummy, "segment"));
        }
        assertEquals("spun away", 3, GameHarness.field(mummy, "phaseState"));
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        game.finish();
    }

    @Test
    public void anUpAndADownFlickWithin100msLaunchTheSwipeEnemy() {
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 5);
        SceneNode enemy = LevelTest.enemyPast(game, level, -20);
        assertTrue(enemy instanceof com.garlerex.medieval.arena.SwipeBehaviour);
        // Each flick() pumps its own events, so these two land well apart; the check below
        // requires the gap to be at least 100 ms.
        flick(game, level, enemy, 0, -1);
        flick(game, level, enemy, 0, 1);
        assertTrue("both flicks logged, over 100 ms apart",
                (Long) GameHarness.field(enemy, "pressTime") - (Long) GameHarness.field(enemy, "releaseTime") >= 100);
        assertEquals("so it stays", 101, enemy.getState());
        // Up across it, lifted and at once down across it: the two flicks a few ms apart.
        float[] at = LevelTest.onScreen(level, enemy);
        // dy = -1 goes first: down at y + 60, moves through y + 30, y, y - 30, y - 60, and up at y
        // - 60, an upward pass. dy = 1 then mirrors it downward. The two are sent with no pump in
        // between, all events within 25 ms of their own t.
        for (int dy = -1; dy <= 1; dy += 2) {
            long t = SystemClock.uptimeMillis();
            game.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1] - 60 * dy, 0));
            for (int i = 1; i <= 4; i++) {
                game.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, MotionEvent.ACTION_MOVE, at[0], at[1] + 30 * dy * (i - 2), 0));
            }
            game.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_UP, at[0], at[1] + 60 * dy, 0));
        }
        // the engine thread sets the launch state before it logs the kill: wait for both
        for (long end = System.currentTimeMillis() + 5000; (enemy.getState() == 101 || level.getScoreTable().getNode(0) == null)
                && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        assertTrue("launched", enemy.getState() != 101);
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        game.finish();
    }

    @Test
    public void twoSwipesInTheSwingsRhythmTipTheStatueOver() {
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 8);
        SceneNode statue = LevelTest.enemyPast(game, level, -20);
        assertTrue(statue instanceof com.garlerex.medieval.arena.Quintain);
        flick(game, level, statue, 1, 0);
        // A delta of 0: angle2 must be exactly the float nearest to pi/8.
        assertEquals("the first swipe starts a swing of pi/8", 0.3926991f, (Float) GameHarness.field(statue, "angle2"), 0);
        // The next swipe goes with the swing once it turns back, in its second half-cycle.
        for (long end = System.currentTimeMillis() + 5000; (Float) GameHarness.field(statue, "lastInput") != -1f
                && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        // The opposite flick brings the swing to pi/4 and logs the kill; the tip-over, state 1,
        // comes later.
        flick(game, level, statue, -1, 0);
        assertEquals("pi/4 reached: a kill", 1, level.getScoreTable().getNode(0).getCount());
        for (long end = System.currentTimeMillis() + 5000; statue.getState() != 1 && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        assertEquals("it tips over at the next turn and is done", 1, statue.getState());
        game.finish();
    }

    @Test
    public void theJackInTheBoxOpensOnATapAndItsSecondDownwardFlickFinishesIt() {
        GameHarness game = new GameHarness().start();
        LevelScene level = BestiaryTest.playTutorial(game, 10);
        SceneNode jack = LevelTest.enemyPast(game, level, -20);
        assertTrue(jack instanceof com.garlerex.medieval.arena.ChargeBehaviour);
        flick(game, level, jack, 0, 1);
        // A downward flick before the tap leaves hitCount at 0.
        assertEquals("a flick before the tap does nothing", 0, GameHarness.field(jack, "hitCount"));
        float[] at = LevelTest.onScreen(level, jack);
        game.tap(at[0], at[1]);
        assertEquals("the tap opens it", 1, GameHarness.field(jack, "stage"));
        // Its spring swings on a 1000 ms cycle; a flick in the cycle's second half makes it swing wider.
        for (long end = System.currentTimeMillis() + 10000; ((Integer) GameHarness.field(jack, "timer") % 1000 < 500
                || (Integer) GameHarness.field(jack, "timer") % 1000 >= 650) && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        // blend is taken just before the flick, which must raise it by 0.3, within 0.05.
        float blend = (Float) GameHarness.field(jack, "blend");
        flick(game, level, jack, 0, 1);
        assertEquals(1, GameHarness.field(jack, "hitCount"));
        assertEquals(blend + 0.3f, (Float) GameHarness.field(jack, "blend"), 0.05f);
        flick(game, level, jack, 0, 1);
        // The second downward flick after the tap ends in state 1 with one kill logged.
        assertEquals("the second flick finishes it", 1, jack.getState());
        assertEquals(1, level.getScoreTable().getNode(0).getCount());
        game.finish();
    }
}
