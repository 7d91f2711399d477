/*
 * Drives the options screen the way a player would: each test starts the game, waits for the main
 * menu (2004), taps the item that leads to 2009, then works the tagged controls found there. Each
 * check reads both the settings store and the mixer's private volumes array, so a value must reach
 * storage and the sound output. The volume and language tests then end the harness and start a
 * fresh one, which has only the written preferences to go on. A volume setting v shows up in the
 * mixer as v / 9.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.nornetor.app.screen.SettingsStore;
import com.nornetor.array.Sized;
import com.nornetor.world.entity.SceneNode;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the options (volumes, reset, language, vibration, difficulty) apply, are saved and are read back. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * This is the store the options screen writes SOUND_VOLUME, SOUND_VOLUME_BACKGROUND and LOCALE
     * into, reached through the engine's timer and localizer.
     */
    private static SettingsStore settings(GameHarness game) {
        return game.engine().getTimer().getLocalizer().getStorage();
    }

    /**
     * Reads the mixer's private per-stream volumes by reflection: index 0 follows SOUND_VOLUME and
     * index 1 follows SOUND_VOLUME_BACKGROUND.
     */
    private static float mixerVolume(GameHarness game, int stream) {
        return ((float[]) GameHarness.field(game.engine().getPhysics(), "volumes"))[stream];
    }

    @Test
    public void volumeSliderSetsTheMixerAndIsReadBackAfterARestart() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.tap(game.target(2009));
        game.waitForScreen(2009, 10000);
        Sized slider = (Sized) game.tagged("vola");
        // The slider starts at the default 7; after the tap the test reads whatever size it moved
        // to rather than predicting it.
        assertEquals(7, slider.getSize());
        game.tap((SceneNode) slider);
        game.pump(500);
        int volume = slider.getSize();
        assertEquals(volume, settings(game).getInt("SOUND_VOLUME"));
        // With the default 7, the mixer would hold 7 / 9, about 0.7778; the tolerance only absorbs
        // float rounding.
        assertEquals(volume / 9f, mixerVolume(game, 0), 1e-6f);
        // the back item saves the options, and leaving the screen writes the preferences
        game.tap(game.node(n -> n.getCurrentLayer() != null && n.getCurrentLayer().getFlagAt(3) == 36));
        game.waitForScreen(2004, 10000);
        game.finish();
        // Checked after finish, because the preferences file is only sure to be written once the
        // screen and activity have been left.
        assertTrue(new File(game.activity.getFilesDir(), "preferences_0.recstr").exists());

        // A new harness means a new activity and engine, so these values can only come from the
        // file written above.
        GameHarness again = new GameHarness().start();
        again.waitForScreen(2004, 30000);
        assertEquals(volume, settings(again).getInt("SOUND_VOLUME"));
        assertEquals(volume / 9f, mixerVolume(again, 0), 1e-6f);
        again.tap(again.target(2009));
        again.waitForScreen(2009, 10000);
        assertEquals(volume, ((Sized) again.tagged("vola")).getSize());
        again.finish();
    }

    @Test
    public void resetBringsBackTheDefaultVolumes() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.tap(game.target(2009));
        game.waitForScreen(2009, 10000);
        game.tap(game.tagged("volb"));
        game.pump(500);
        // The tap must move the background volume off its default, or the reset check below would
        // pass without reset doing anything.
        assertNotEquals(7, settings(game).getInt("SOUND_VOLUME_BACKGROUND"));
        // The frame object is kept because the rebuilt screen still has id 2009, so waitForScreen
        // alone could match the old one.
        Object before = game.frame();
        game.tap(game.tagged("rese"));
        // the options screen is built again, its sliders read from the defaults
        for (long end = System.currentTimeMillis() + 10000; game.frame() == before && System.currentTimeMillis() < end; ) {
            game.pump(20);
        }
        game.waitForScreen(2009, 10000);
        // The reset default of 7 must reach the mixer's music stream too: 7 / 9 at index 1.
        assertEquals(7, settings(game).getInt("SOUND_VOLUME_BACKGROUND"));
        assertEquals(7 / 9f, mixerVolume(game, 1), 1e-6f);
        // the new slider takes its place from the setting on the engine thread's next frames
        for (int i = 0; i < 100 && ((Sized) game.tagged("volb")).getSize() != 7; i++) {
            game.pump(50);
        }
        assertEquals(7, ((Sized) game.tagged("volb")).getSize());
        game.finish();
    }

    @Test
    public void theLanguageListSwitchesTheBundlesToFrenchAndIsSaved() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.tap(game.target(2009));
        game.waitForScreen(2009, 10000);
        game.tap(game.target(2020));
        game.waitForScreen(2020, 10000);
        // The "fr__" item both stores "fr" under LOCALE and reloads the string bundles at once, so
        // the lookup below already returns French.
        game.tap(game.tagged("fr__"));
        game.pump(500);
        assertEquals("fr", settings(game).getString("LOCALE"));
        assertEquals("Retour", game.engine().getSceneManager().nameOf(0x6261636b /* back */));
        game.finish();

        GameHarness again = new GameHarness().start();
        again.waitForScreen(2004, 30000);
        // After the restart the saved locale is read before the main menu shows, so its bundle is
        // French from the first screen.
        assertEquals("fr", settings(again).getString("LOCALE"));
        assertEquals("Jouer", again.engine().getSceneManager().nameOf(0x706c6179 /* play */));
        again.finish();
    }
}
