/*
 * Checks one analytics session over two launches of the game. The first launch must give an
 * AnalyticsTracker from getSoundSystem whose PropertyStore shows run number 0 and a positive first
 * start time, with analytics.recstr already written. The activity then pauses, stops, restarts and
 * resumes, and the tracker's set of started activities is checked at each step. After finish, the
 * test waits for the stop time and starts a second harness, whose store must carry on the count
 * and both times.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.analytics.tracking.android.n;
import com.nornetor.android.analytics.AnalyticsTracker;
import com.nornetor.session.AppSession;
import com.nornetor.settings.PropertyStore;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the analytics session starts and stops with the activity and counts runs in dpsf:/analytics. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void sessionStartsAndStopsWithTheActivityAndCountsRunsAcrossRestarts() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        AppSession session = game.engine().getSoundSystem();
        assertTrue(session instanceof AnalyticsTracker);
        PropertyStore first = session.getStore();
        // Run numbers start at 0 on the first launch, so the second launch expects 1.
        assertEquals(0, first.getInt("AppRunNumber"));
        long startTime = first.getLong("AppStartTimeFirst");
        assertTrue(startTime > 0);
        // The file must be non-empty already at the main menu, before anything is disposed.
        assertTrue(new File(game.activity.getFilesDir(), "analytics.recstr").length() > 0);
        // The resumed activity was handed to the tracker's activity start, and its context set.
        assertTrue(n.a().started.contains(game.activity));
        assertSame(game.activity, n.a().context);

        // The controller calls chain because each one returns the controller.
        game.controller.pause().stop();
        assertFalse("a stop ends the tracked activity", n.a().started.contains(game.activity));
        game.controller.restart().resume();
        assertTrue(n.a().started.contains(game.activity));
        // The player leaves: the activity finishes, and the engine thread disposes the engine.
        game.activity.finish();
        game.finish();
        // The stop time is written only when the engine is disposed after finish, so the loop
        // pumps 20 ms steps for up to 10 s until the key exists.
        for (long end = System.currentTimeMillis() + 10000; !first.containsKey("AppStopTimeLast") && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        long stop = first.getLong("AppStopTimeLast");
        // Greater or equal accepts a stop stamped in the same millisecond as the start.
        assertTrue("stop time stamped on dispose", stop >= startTime);

        // The second harness sees only what the first one saved, so these three asserts prove the
        // values were stored across launches.
        GameHarness again = new GameHarness().start();
        again.waitForScreen(2004, 30000);
        PropertyStore second = again.engine().getSoundSystem().getStore();
        assertEquals("the second run is counted", 1, second.getInt("AppRunNumber"));
        assertEquals("the first start time is kept", startTime, second.getLong("AppStartTimeFirst"));
        assertEquals("the last stop time was saved", stop, second.getLong("AppStopTimeLast"));
        again.finish();
    }
}
