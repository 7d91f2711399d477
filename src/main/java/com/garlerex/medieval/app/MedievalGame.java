/*
 * Game core that registers the Medieval and Levels resources and a custom default font. It builds
 * the arena, settings, music, renderer and save-game objects on request. openWorld sets the map
 * scene to the new KillAchievement after the parent opens a world, and closeWorld clears it after
 * the parent closes one. createSaveGame reads GAME_DIFFICULTY from the localizer's storage.
 */
package com.garlerex.medieval.app;

import com.garlerex.medieval.arena.GameArena;
import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.ui.ArmyView;
import com.garlerex.medieval.ui.MapScene;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.app.screen.PersistentRecord;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.app.screen.SettingsStore;
import com.nornetor.game.screens.SkeletonGameCore;
import com.nornetor.audio.AudioController;
import com.nornetor.audio.AudioMixer;
import com.nornetor.b.o.text.FontFactory;
import com.nornetor.level.SaveGame;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.settings.PropertyStore;
import com.nornetor.world.entity.GameWorld;

public class MedievalGame extends SkeletonGameCore {
	public MedievalGame(GameEngine engine) {
		super(engine);
        setStateId(2022);

		engine.getSceneManager().addResourceName("Medieval");
		engine.getSceneManager().addResourceName("Levels");
        FontFactory f = engine.getLayers();
        // Registers the font file under the name Green Fuz, makes it the default, then resets the
        // fonts.
        f.addCustomFont(UriUtils.withExtension("assets", "Font/green_fuz", null), "Green Fuz");
        f.setDefaultFontName("Green Fuz");
        f.resetFonts();
	}

	private MapScene getMapScene() {
        // Reaches the map scene through the app's root node cast to GameScene. openWorld,
        // closeWorld and onFrameEnd use it.
        return ((GameScene) getApp().getRootNode()).getMapScene();
    }

	@Override
	public GameWorld createLayout(GameEngine engine) {
		return new GameArena(engine);
	}

	@Override
	protected PersistentRecord createLocalizer(String name) {
		return new MedievalPanel(getApp().getScene(),name, createSettings());
	}

	@Override
	protected AudioController createDrawTarget(AudioMixer mixer) {
		return new SkeletonJigMusic(mixer);
	}

	@Override
	protected void onFrameEnd(AppScreen screen) {
		ArmyView overlay = getMapScene().getMapLayer();
		// The map layer gets the screen before the parent's frame-end work. It is skipped when no
		// layer exists.
		if (overlay != null) overlay.setScreen(screen);
		super.onFrameEnd(screen);
	}

	@Override
	protected void populateDefaults(PropertyStore store) {
		// 0x0d sets bits 0, 2 and 3.
		int view = 0x0000000d;

		super.populateDefaults(store);
		store.putInt("MAIN_SCREEN_GAME_CLIENT_BUTTON_FLAGS", view);

		store.putBoolean("TUTORIAL_ENABLED", true);
		store.putBoolean("AUDIO_CONTROL_SINGLE", false);
		store.putBoolean("ABOUT_ALL_SCREEN_ENABLED", false);
		store.put("LOCALES_ENABLED", "en fr");
	}

	@Override
	public SaveGame createSaveGame() {
		// Difficulty comes from saved settings. The engine's level screen is passed for both the
		// rule callback and the score reporter.
		int level;
		level = getLocalizer().getStorage().getInt("GAME_DIFFICULTY");
        // getApp().getSoundEffects() fills two consecutive arguments.
        return new KillAchievement((GameArena) getLayout(), getApp().getSceneManager(),
				getLocalizer().getBuffer(), getApp().getSoundEffects(), getApp().getSoundEffects(), level);
	}

	@Override
	protected SettingsStore createSettings() {
		return new ContentScene(this);
	}

	@Override
	public void closeWorld() {
		super.closeWorld();

		// Cleared after the parent closes the world, so the map keeps no reference to it.
		getMapScene().setMap(null);
	}

	@Override
	public SaveGame openWorld() {
		SaveGame result = super.openWorld();

		// The cast throws ClassCastException if the parent returns a non-null SaveGame other than
		// a KillAchievement.
		getMapScene().setMap((KillAchievement) result);

		return result;
	}

	@Override
	protected ScreenHost createRenderer() {
		return new SceneFactory(this);
	}
}
