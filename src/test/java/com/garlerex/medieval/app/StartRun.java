package com.garlerex.medieval.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts MedievalActivity under Robolectric, does the device's part
 * (the surface is created and sized), lets the engine run and prints each screen it enters, then
 * ends the activity through its lifecycle. Not a test (surefire's default names skip it); run it with
 * mvn -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.seconds=20]
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() {
        long seconds = Long.getLong("start.seconds", 20);
        GameHarness game = new GameHarness().start();
        System.out.println("started: " + game.activity.getTitle() + ", surface " + GameHarness.WIDTH + "x" + GameHarness.HEIGHT);
        int shown = 0;
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            game.pump(20);
            for (; shown < game.entered.size(); shown++) {
                int id = game.entered.get(shown);
                System.out.println("screen " + id + (id == game.screen() ? ": " + screenName(game) : ""));
            }
        }
        game.finish();
        System.out.println("activity destroyed; engine running: " + game.engine());
    }

    private static String screenName(GameHarness game) {
        Object frame = game.engine() == null ? null : GameHarness.call(game.engine().getTimer(), "getCurrentFrame");
        return frame == null ? "(none)" : frame.getClass().getSimpleName();
    }
}
