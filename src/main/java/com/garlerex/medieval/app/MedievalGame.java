package com.garlerex.medieval.app;

import com.garlerex.medieval.arena.GameArena;
import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.ui.ArmyView;
import com.garlerex.medieval.ui.MapScene;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.engine.app.PersonProfile;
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
	/**
	 * The default font name is set before resetFonts so that the reset picks up Green Fuz.
	 */
	public MedievalGame(GameEngine engine) {
		super(engine);
        setStateId(2022);

		engine.getSceneManager().registerGroup("Medieval");
		engine.getSceneManager().registerGroup("Levels");
        FontFactory f = engine.getLayers();
        f.addCustomFont(UriUtils.withExtension("assets", "Font/green_fuz", null), "Green Fuz");
        f.setDefaultFontName("Green Fuz");
        f.resetFonts();
	}

	/**
	 * The root node must be a GameScene, otherwise the cast throws.
	 */
	private MapScene getMapScene() {
        return ((GameScene) getEngine().getRootNode()).getMapScene();
    }

	@Override
	public GameWorld createWorld(GameEngine engine) {
		return new GameArena(engine);
	}

	@Override
	protected PersonProfile createLocalizer(String name) {
		return new MedievalPanel(getEngine().getScene(),name, createSettings());
	}

	@Override
	protected AudioController createAudioController(AudioMixer mixer) {
		return new SkeletonJigMusic(mixer);
	}

	/**
	 * The overlay, when present, receives the screen before the base handler runs.
	 */
	@Override
	protected void onScreenEnter(AppScreen screen) {
		ArmyView overlay = getMapScene().getMapLayer();
		if (overlay != null) overlay.setScreen(screen);
		super.onScreenEnter(screen);
	}

	@Override
	protected void populateDefaults(PropertyStore store) {
		int view = 0x0000000d;

		super.populateDefaults(store);
		store.putInt("MAIN_SCREEN_GAME_CLIENT_BUTTON_FLAGS", view);

		store.putBoolean("TUTORIAL_ENABLED", true);
		store.putBoolean("AUDIO_CONTROL_SINGLE", false);
		store.putBoolean("ABOUT_ALL_SCREEN_ENABLED", false);
	}

	@Override
	public SaveGame createSaveGame() {
		// Difficulty comes from saved settings. The engine clock is passed for both clock
		// parameters.
		int level;
		level = getSaveStore().getSettings().getInt("GAME_DIFFICULTY");
        return new KillAchievement((GameArena) getLayout(), getEngine().getSceneManager(),
				getSaveStore().getStorage(), getEngine().getClock(), getEngine().getClock(), level);
	}

	@Override
	protected SettingsStore createSettings() {
		return new ContentScene(this);
	}

	/**
	 * The map is detached after the base class closes the world.
	 */
	@Override
	public void closeWorld() {
		super.closeWorld();

		getMapScene().setMap(null);
	}

	/**
	 * The result must be a KillAchievement, as createSaveGame builds, or the cast throws.
	 */
	@Override
	public SaveGame openWorld() {
		SaveGame result = super.openWorld();

		getMapScene().setMap((KillAchievement) result);

		return result;
	}

	@Override
	protected ScreenHost createScreenHost() {
		return new SceneFactory(this);
	}
}
