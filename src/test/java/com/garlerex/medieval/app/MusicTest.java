package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import com.garlerex.medieval.arena.LevelScene;
import com.nornetor.android.audio.MediaPlayerVoice;
import com.nornetor.android.audio.SoundPoolAudio;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Job: the menu music (SkeletonJigMusic) plays on the main menu and a level's track while the
 * level runs, each pausing with the activity; effects play at their volume.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void menuMusicPlaysOnTheMainMenuAndPausesWithTheActivity() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.pump(500);
        MediaPlayer player = menuMusic(game);
        assertLoopsAndPausesWithTheActivity(game, player, "a player for the menu track");
        game.controller.resume();
        game.pump(300);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        game.finish();
    }

    @Test
    public void theFirstLevelsTrackPlaysWhileTheLevelRunsAndPausesWithTheActivity() {
        GameHarness game = new GameHarness().start();
        LevelScene level = HintTest.playFirstLevel(game);
        game.pump(500);
        assertLoopsAndPausesWithTheActivity(game, levelTrack(game, level), "a player for the level's track");
        game.finish();
    }

    @Test
    public void aTrackThatFailsToPrepareDoesNotHoldTheGameOnTheLoadingScreen() {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the decoder never gets a clip ready: it reports each one it is preparing as broken
        GameHarness game = new GameHarness().start(new ShadowMediaPlayer.MediaInfo(300, -1));
        for (long end = System.currentTimeMillis() + 20000; game.screen() != 2004 && System.currentTimeMillis() < end; ) {
            game.pump(20);
            for (MediaPlayer player : players) {
                if (shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARING) {
                    shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
        game.waitForScreen(2004, 1000);
        game.finish();
    }

    /** The track's player is playing and looping, and pauses when the activity does. */
    private static void assertLoopsAndPausesWithTheActivity(GameHarness game, MediaPlayer player, String what) {
        assertNotNull(what, player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(true, player.isLooping());

        game.controller.pause();
        game.pump(300);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
    }

    /**
     * Effects: the level's tally (2038) plays its sounds on the mixer's effect stream, a SoundPool,
     * at the effect volume (SOUND_VOLUME), not at the music's.
     */
    @Test
    public void tallyEffectsPlayThroughTheSoundPoolAtTheEffectVolume() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.engine().getTimer().getLocalizer().getStorage().put("SOUND_VOLUME", 3);
        LevelScene level = HintTest.playFirstLevel(game);
        game.pump(500);
        MediaPlayer track = levelTrack(game, level);
        // the waves pass by; the level ends with health left and its tally shows
        game.waitForScreen(2038, 120000);
        assertTrue("the level's track stops at its end", shadowOf(track).getState() != ShadowMediaPlayer.State.STARTED);
        SoundPoolAudio effects = (SoundPoolAudio) game.engine().getPhysics().getStream(0);
        List<?> played = (List<?>) GameHarness.field(shadowOf((SoundPool) GameHarness.field(effects, "soundPool")), "playedSounds");
        for (long end = System.currentTimeMillis() + 20000; played.isEmpty() && System.currentTimeMillis() < end; ) {
            game.pump(50);
        }
        assertTrue("an effect played", !played.isEmpty());
        float[] volumes = (float[]) GameHarness.field(game.engine().getPhysics(), "volumes");
        assertEquals(3 / 9f, volumes[0], 1e-6);
        assertTrue(volumes[1] != volumes[0]);
        for (Object p : played) {
            assertEquals(volumes[0], ((ShadowSoundPool.Playback) p).leftVolume, 1e-6);
            assertEquals(volumes[0], ((ShadowSoundPool.Playback) p).rightVolume, 1e-6);
        }
        game.finish();
    }

    /** The player of the music stream's voice that the level's track handle (a voice serial) names. */
    private static MediaPlayer levelTrack(GameHarness game, LevelScene level) {
        int serial = (Integer) GameHarness.field(level, "levelIndex");
        Object stream = game.engine().getPhysics().getStream(1);
        int[] serials = (int[]) GameHarness.field(stream, "handleOrder");
        Object[] voices = (Object[]) GameHarness.field(stream, "handles");
        for (int i = 0; serial != 0 && i < serials.length; i++) {
            if (serials[i] == serial) {
                return (MediaPlayer) GameHarness.field(voices[i], "player");
            }
        }
        return null;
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
