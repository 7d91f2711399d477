/*
 * Checks that achievements, leaderboard scores and cloud saves go out through the api client held
 * by the engine's sound-effects object, and that cloud progress is read back on a later start.
 * Each test starts the app with GameHarness and waits for screen 2004. It then either taps
 * main-menu items or drives level results directly: play() runs inside onHold(), which pauses the
 * activity so the engine thread sits idle while the test thread calls the level and save code,
 * then resumes it. The assertions read what api() returns once the result has been applied.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garlerex.medieval.arena.GameArena;
import com.google.android.gms.common.api.e;
import com.nornetor.b.ak.a.screen.ToggleControl;
import com.nornetor.engine.level.GameLevel;
import com.nornetor.engine.level.LevelNode;
import com.nornetor.engine.level.ScoreState;
import com.nornetor.game.screens.SkeletonGameCore;
import com.nornetor.level.LevelSetSave;
import com.nornetor.level.SaveGame;
import com.nornetor.world.entity.SceneNode;
import java.io.File;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11: achievements, leaderboards and cloud save through GoogleGamesClient into the
 * games-services stand-in. Levels are finished through the program's own level and save code.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesServicesTest {

    /**
     * Reads the private apiClient field through GameHarness.field, which walks up the
     * superclasses; if no class declares it, the test fails with an AssertionError.
     */
    private static e api(GameHarness game) {
        return ((com.google.b.a.a.a) GameHarness.field(game.engine().getSoundEffects(), "apiClient")).b();
    }

    /**
     * The engine's timer is cast to SkeletonGameCore; any other type fails here with a
     * ClassCastException.
     */
    private static SkeletonGameCore core(GameHarness game) {
        return (SkeletonGameCore) game.engine().getTimer();
    }

    /**
     * Runs the program's level and save code while the engine is on hold (the activity paused, so
     * its frames only sleep), as its own thread would, then resumes the activity.
     */
    private static <T> T onHold(GameHarness game, java.util.concurrent.Callable<T> work) throws Exception {
        // The pause comes first, so the engine thread stops stepping the level before the test
        // thread touches the save.
        game.controller.pause();
        // Polls in 20 ms pumps until the engine reports flag 64, the hold that the work below
        // relies on.
        while (!game.engine().hasAnyFlag(64)) {
            game.pump(20);
        }
        try {
            // The finally block resumes the activity even when the work throws, so a failed
            // assertion inside does not leave it paused for game.finish().
            return work.call();
        } finally {
            game.controller.resume();
        }
    }

    /** Plays the current level of the open save: kills witches, ends in the given state, applies the result. */
    private static GameLevel play(SaveGame save, GameArena arena, int witches, int endState, int score) throws Exception {
        // A game still attached from an earlier play() is released, so each call starts from a
        // fresh attachGame(0).
        if (save.getGame() != null) {
            save.releaseGame();
        }
        save.attachGame(0);
        GameLevel level = save.getGame();
        // As LevelScene logs a kill: the enemy type's node in the level's score table counts up.
        LevelNode kills = new LevelNode(arena.findNode(20060, 0));
        level.getScoreTable().addNode(kills);
        for (int i = 0; i < witches; i++) {
            kills.increment();
        }
        level.addScore(0, score);
        // setStage is called through reflection; the end states used are 6, which EndOfLevelTest
        // reads as complete, and 5, which the leaderboard test calls lost.
        Method end = GameLevel.class.getDeclaredMethod("setStage", int.class);
        end.setAccessible(true);
        end.invoke(level, endState);
        // initialize() applies the finished level's result; the records the tests check are read
        // after this call.
        save.initialize();
        return level;
    }

    /** The next activity started for a result; the engine thread starts it when it takes the tap. */
    private static ShadowActivity.IntentForResult started(GameHarness game) {
        ShadowActivity.IntentForResult shown = null;
        // At most 100 polls of 50 ms, about 5 s; Robolectric's getNextStartedActivityForResult
        // takes the intent off its queue, so each call sees the next one.
        for (int i = 0; i < 100 && (shown = shadowOf(game.activity).getNextStartedActivityForResult()) == null; i++) {
            game.pump(50);
        }
        assertNotNull("no activity started", shown);
        return shown;
    }

    @Test
    public void mainMenuButtonsStartTheAchievementsAndLeaderboardsIntents() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.waitForInput();
        // The item at row 508, column 32 is the one the next assertions tie to the achievements
        // intent; column 31 leads to the leaderboards intent.
        game.tap(game.node(n -> n.getRow() == 508 && n.getColumn() == 32));
        ShadowActivity.IntentForResult shown = started(game);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown.intent.getAction());
        assertEquals(5001, shown.requestCode);
        game.tap(game.node(n -> n.getRow() == 508 && n.getColumn() == 31));
        shown = started(game);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shown.intent.getAction());
        game.finish();
    }

    /** The main menu's sign-in control takes each tap: one signs out, the next signs in again. */
    @Test
    public void eachTapOnTheSignInControlTogglesTheSignIn() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.waitForInput();
        // The first ToggleControl in a depth-first walk of the menu's widget tree.
        SceneNode toggle = game.node(n -> n instanceof ToggleControl);
        // The app starts signed in, so the first tap has something to sign out.
        assertTrue(game.engine().getSoundEffects().isActive());
        game.tap(toggle);
        game.pump(500);
        assertFalse("signed out", game.engine().getSoundEffects().isActive());
        game.tap(toggle);
        game.pump(500);
        assertTrue("the next tap signs in again", game.engine().getSoundEffects().isActive());
        game.finish();
    }

    @Test
    public void aSignedOutPlayerSendsNothing() throws Exception {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.waitForInput();
        ((com.google.b.a.a.a) GameHarness.field(game.engine().getSoundEffects(), "apiClient")).e();
        e api = api(game);
        game.tap(game.node(n -> n.getRow() == 508 && n.getColumn() == 32));
        // The engine thread takes the tap on its next frame, as in started().
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            game.pump(50);
        }
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
        assertEquals("Achievements are not available when not signed-in.", ShadowToast.getTextOfLatestToast());
        SkeletonGameCore core = core(game);
        GameArena arena = (GameArena) core.getLayout();
        // 100 kills, the end state 6 and a score of 1234 would be enough for both an achievement
        // and a leaderboard entry, yet nothing may be recorded.
        onHold(game, () -> {
            core.ensureWorld();
            return play(core.getWorld(), arena, 100, 6, 1234);
        });
        assertTrue(api.achievements.isEmpty());
        assertTrue(api.scores.isEmpty());
        assertFalse(game.engine().getSoundEffects().save("0", new byte[] {1}));
        assertTrue(api.states.isEmpty());
        game.finish();
    }

    @Test
    public void theHundredthKillOfATypeUnlocksItsAchievement() throws Exception {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        e api = api(game);
        SkeletonGameCore core = core(game);
        GameArena arena = (GameArena) core.getLayout();
        // The world is ensured once, and every later play() reuses the same save.
        onHold(game, () -> { core.ensureWorld(); return null; });

        // Kills add up across plays: 99 here, then 99 + 3 = 102. The sent value is the running
        // total, not capped at 100.
        onHold(game, () -> play(core.getWorld(), arena, 99, 5, 0));
        assertEquals(Integer.valueOf(99), api.achievements.get("ACHIEVEMENT_KILL_100_WITCHES"));
        onHold(game, () -> play(core.getWorld(), arena, 3, 5, 0));
        assertEquals("the 100th kill completes the steps", Integer.valueOf(102), api.achievements.get("ACHIEVEMENT_KILL_100_WITCHES"));
        // A 103rd kill sends nothing, so the stored value stays at 102.
        onHold(game, () -> play(core.getWorld(), arena, 1, 5, 0));
        assertEquals("nothing is sent past the 100th", Integer.valueOf(102), api.achievements.get("ACHIEVEMENT_KILL_100_WITCHES"));
        // Only the witches' node is counted, so no other type's achievement is touched.
        assertNull(api.achievements.get("ACHIEVEMENT_KILL_100_KNIGHTS"));
        game.finish();
    }

    @Test
    public void aWonLevelsScoreReachesItsStagesLeaderboard() throws Exception {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        e api = api(game);
        SkeletonGameCore core = core(game);
        GameArena arena = (GameArena) core.getLayout();
        onHold(game, () -> { core.ensureWorld(); return null; });

        // A lost level scoring 900 reports nothing; only the won level that follows reaches the
        // leaderboard.
        onHold(game, () -> play(core.getWorld(), arena, 0, 5, 900));
        assertTrue("a lost level reports no score", api.scores.isEmpty());
        GameLevel won = onHold(game, () -> play(core.getWorld(), arena, 0, 6, 1234));
        // The won level is compared with its own getScore() after initialize(), not with the 1234
        // that was passed in.
        assertEquals(Long.valueOf(won.getScore()), api.scores.get("LEADERBOARD_SPOOKY_WOODS"));
        assertEquals(1, api.scores.size());
        game.finish();
    }

    @Test
    public void savedProgressGoesToTheCloudSlotAndComesBackOnLoad() throws Exception {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        SkeletonGameCore core = core(game);
        // The world is left inside the hold, once the result is applied.
        int score = onHold(game, () -> {
            core.ensureWorld();
            int s = play(core.getWorld(), (GameArena) core.getLayout(), 0, 6, 1234).getScore();
            core.leaveWorld();
            return s;
        });
        // Opening the options writes the pending saves on the way.
        game.tap(game.target(2009));
        game.waitForScreen(2009, 10000);
        // Slot 0 of the cloud states holds the bytes the first start sent.
        byte[] cloud = api(game).states.get(0);
        assertNotNull("the progress reached the cloud slot", cloud);
        game.activity.finish();
        game.finish();

        // Another device: no local saves, the cloud slot holds what the first one sent.
        for (File f : game.activity.getFilesDir().listFiles()) {
            f.delete();
        }
        GameHarness again = new GameHarness().start();
        // The cloud slot is filled on the new start's client before the main menu is reached and
        // the options are opened.
        api(again).states.put(0, cloud);
        again.waitForScreen(2004, 30000);
        SkeletonGameCore core2 = core(again);
        onHold(again, () -> { core2.ensureWorld(); return null; });
        again.tap(again.target(2009));
        again.waitForScreen(2009, 10000);
        ScoreState level = onHold(again, () -> {
            // refresh() re-reads the save, so level (0, 0) reflects what was merged from the cloud
            // slot.
            core2.getWorld().refresh();
            return (ScoreState) ((LevelSetSave) core2.getWorld()).getLevel(0, 0);
        });
        assertEquals("the cloud's progress is merged into the save", score, level.getScore());
        again.finish();
    }
}
