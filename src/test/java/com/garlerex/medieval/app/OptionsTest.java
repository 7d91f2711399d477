package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornetor.app.screen.SettingsStore;
import com.nornetor.array.Sized;
import com.nornetor.world.entity.SceneNode;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: an options slider sets the mixer's volume; the setting is saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private static SettingsStore settings(GameHarness game) {
        return game.engine().getTimer().getLocalizer().getStorage();
    }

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
        game.tap((SceneNode) slider);
        game.pump(500);
        int volume = slider.getSize();
        assertEquals(volume, settings(game).getInt("SOUND_VOLUME"));
        assertEquals(volume / 9f, mixerVolume(game, 0), 1e-6f);
        // the back item saves the options, and leaving the screen writes the preferences
        game.tap(game.node(n -> n.getCurrentLayer() != null && n.getCurrentLayer().getFlagAt(3) == 36));
        game.waitForScreen(2004, 10000);
        game.finish();
        assertTrue(new File(game.activity.getFilesDir(), "preferences_0.recstr").exists());

        GameHarness again = new GameHarness().start();
        again.waitForScreen(2004, 30000);
        assertEquals(volume, settings(again).getInt("SOUND_VOLUME"));
        assertEquals(volume / 9f, mixerVolume(again, 0), 1e-6f);
        again.finish();
    }
}
