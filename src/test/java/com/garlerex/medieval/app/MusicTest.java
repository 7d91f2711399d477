package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import com.nornetor.android.audio.MediaPlayerVoice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job: the menu music (SkeletonJigMusic) plays on the main menu and pauses with the activity. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void menuMusicPlaysOnTheMainMenuAndPausesWithTheActivity() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.pump(500);
        MediaPlayer player = menuMusic(game);
        assertNotNull("a player for the menu track", player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(true, player.isLooping());

        game.controller.pause();
        game.pump(300);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        game.controller.resume();
        game.pump(300);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        game.finish();
    }

    /** The player behind the music stream's voice that the menu music's handle names. */
    private static MediaPlayer menuMusic(GameHarness game) {
        SkeletonJigMusic music = (SkeletonJigMusic) game.engine().getTimer().getDrawTarget();
        if (music.currentLevel == -1) {
            return null;
        }
        Object[] voices = (Object[]) GameHarness.field(game.engine().getPhysics().getStream(1), "handles");
        Object voice = voices[music.currentLevel];
        return voice instanceof MediaPlayerVoice ? (MediaPlayer) GameHarness.field(voice, "player") : null;
    }
}
