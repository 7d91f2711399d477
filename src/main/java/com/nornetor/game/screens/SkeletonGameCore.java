/*
 * Abstract base for a game app's screens that keeps the current SaveGame in its ProgressLevel
 * localizer, alongside a GameWorld layout supplied by the subclass. enterScreen refreshes the
 * save, can attach a demo game, prepares the level on screen 2014 and applies the level's pair
 * requirements to the layout. exitScreen loads the layout and may pass the bank to the level or
 * finish it. openWorld, closeWorld, ensureWorld and leaveWorld create, drop or reset the save held
 * by the localizer. populateDefaults sets the feature flags that the menu and settings screens
 * read.
 */
package com.nornetor.game.screens;

import com.nornetor.ads.AdController;
import com.nornetor.ads.PlacementRule;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.BaseScreen;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.app.screen.PersistentRecord;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.app.screen.SettingsStore;
import com.nornetor.settings.PropertyStore;
import com.nornetor.engine.level.GameLevel;
import com.nornetor.level.SaveGame;
import com.nornetor.level.SaveGameFactory;
import com.nornetor.engine.level.GameDataLoader;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.b.records.PairList;
import com.nornetor.b.records.PairMatcher;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.session.AppSession;

public abstract class SkeletonGameCore extends BaseScreen implements SaveGameFactory {
    /**
     * Starts at 2004; only setStateId changes it.
     */
    private int stateId;
    /**
     * Built once by the subclass in the constructor and may be null; every use here checks for
     * that.
     */
    private final GameWorld screenLayout;

    public SkeletonGameCore(final GameEngine engine) {
        super(engine);
        this.stateId = 2004;
        // createLayout runs before the subclass constructor body, so it cannot rely on fields the
        // subclass initializes.
        this.screenLayout = this.createLayout(engine);
        engine.getSceneManager().addResourceName(UriUtils.withExtension("assets", "SkeletonAppCore", null));
        // The game data loader is registered only when a sound-effects object exists.
        if (engine.getSoundEffects() != null) {
            final ResourceBank scene = engine.getScene();
            scene.addLoader(new GameDataLoader(scene, this));
        }
        final AdController adController = engine.getInputHandler();
        if (adController != null) {
            adController.addRule(new PlacementRule(2015, -2, 1211, 1, 2));
        }
    }

    private boolean isNotHome(final AppScreen appScreen) {
        // Screen 2000 is excluded from both the layout apply in enterScreen and the layout load in
        // exitScreen.
        return appScreen.getPriorityIndex() != 2000;
    }

    public abstract GameWorld createLayout(final GameEngine engine);

    @Override
    protected PersistentRecord createLocalizer(final String name) {
        // Each localizer gets its own settings store from createSettings.
        return new ProgressLevel(this.getApp().getScene(), name, this.createSettings());
    }

    @Override
    protected final void enterScreen(final ResourceBank scene, final AppScreen appScreen) {
        // The save is refreshed before the base enterScreen and read again after it, so any save
        // set during the base call is the one used below.
        final SaveGame world = this.getWorld();
        if (world != null) {
            world.refresh();
        }
        super.enterScreen(scene, appScreen);
        final SaveGame world2 = this.getWorld();
        PairList requirements = null;
        if (world2 != null) {
            GameLevel level = world2.getGame();
            boolean demoCreated = false;
            // Demo game 1 is attached only when no game exists and DEMO_WORLD_ENABLED is true,
            // which is false by default.
            if (level == null && this.getSettings().getBoolean("DEMO_WORLD_ENABLED")) {
                demoCreated = true;
                world2.attachGame(1);
                level = world2.getGame();
            }
            if (level != null) {
                // Requirements are built for the save's current difficulty.
                requirements = level.getInfo().createPairs(world2.getDifficulty());
                // Prepare runs on screen 2014 at coordinate -2, or right after a demo game was
                // attached.
                if (PairMatcher.matchesCoordinate(appScreen, 2014, -2) || demoCreated) {
                    level.prepare(scene, this.getApp().getPhysics(), requirements);
                }
            }
        }
        // Falls back to PairList.EMPTY so the layout always receives a list.
        if (requirements == null) {
            requirements = PairList.EMPTY;
        }
        if (this.screenLayout != null && this.isNotHome(appScreen)) {
            this.screenLayout.apply(scene, requirements);
        }
    }

    @Override
    protected void populateDefaults(final PropertyStore properties) {
        super.populateDefaults(properties);
        properties.putInt("NUM_DIFFICULTIES", 1);
        properties.putBoolean("SHOW_DIFFICULTY_IN_OPTIONS", false);
        properties.putBoolean("TUTORIAL_ENABLED", false);
        properties.putBoolean("AUDIO_CONTROL_SINGLE", false);
        properties.putBoolean("OPTIONS_SCREEN_ENABLED", true);
        // SETTINGS_SCREEN_ENABLED false makes OptionsMenuScreen treat screen 2004 as hidden, and
        // SETTINGS_GAME_CLIENT_BUTTON_FLAGS feeds the optional buttons in SettingsScreenLayout.
        properties.putBoolean("SETTINGS_SCREEN_ENABLED", false);
        properties.putBoolean("ABOUT_ALL_SCREEN_ENABLED", true);
        properties.putInt("MAIN_SCREEN_GAME_CLIENT_BUTTON_FLAGS", 5);
        properties.putInt("SETTINGS_GAME_CLIENT_BUTTON_FLAGS", 5);
        properties.putBoolean("SUPPORT_SCREEN_ENABLED", true);
        properties.putBoolean("DEMO_WORLD_ENABLED", false);
    }

    @Override
    protected final void exitScreen(final ResourceBank scene, final AppScreen appScreen) {
        super.exitScreen(scene, appScreen);
        // The layout load happens after the base exit and is skipped for screen 2000.
        if (this.screenLayout != null && this.isNotHome(appScreen)) {
            this.screenLayout.load(scene);
        }
        final SaveGame world = this.getWorld();
        if (world != null) {
            final GameLevel level = world.getGame();
            // Only when the exit is not at screen 2002 and the level has bit 27 (134217728) set;
            // finishing also needs bit 26 (67108864) and no attachments.
            if (level != null && !PairMatcher.matchesCoordinate(appScreen, 2002, -2) && level.hasAnyFlag(134217728)) {
                level.onBankLoaded(scene);
                if (level.hasAnyFlag(67108864) && !level.hasAttachments()) {
                    level.finish();
                }
            }
        }
    }

    @Override
    public abstract SaveGame createSaveGame();

    @Override
    protected SettingsStore createSettings() {
        return new DefaultSettingsTable(this);
    }

    public void closeWorld() {
        // Does nothing when no save is open; otherwise it releases the save's game, clears the
        // localizer's save and attaches the layout to the app scene again.
        final ProgressLevel record = (ProgressLevel)this.getLocalizer();
        final SaveGame current = record.getProgress();
        if (current != null) {
            current.releaseGame();
            record.setProgress((SaveGame)null);
            this.getLayout().attach(this.getApp().getScene());
        }
    }

    public SaveGame openWorld() {
        // Always creates a new save, even when one is already open; ensureWorld only calls this
        // when none is open.
        final SaveGame saveGame = this.createSaveGame();
        final AppSession session = this.getApp().getSoundSystem();
        if (session != null) {
            saveGame.setListener(session);
        }
        // Refreshed before it is stored, so the save that getWorld returns has been refreshed at
        // least once.
        saveGame.refresh();
        ((ProgressLevel)this.getLocalizer()).setProgress(saveGame);
        return saveGame;
    }

    @Override
    protected ScreenHost createRenderer() {
        return new HomeScreen(this);
    }

    public void setStateId(final int stateId) {
        this.stateId = stateId;
    }

    @Override
    protected void releaseScreen() {
        super.releaseScreen();
        if (this.screenLayout != null) {
            this.screenLayout.dispose();
        }
    }

    public final GameWorld getLayout() {
        return this.screenLayout;
    }

    public final SaveGame getWorld() {
        return ((ProgressLevel)this.getLocalizer()).getProgress();
    }

    public void ensureWorld() {
        if (((ProgressLevel)this.getLocalizer()).getProgress() == null) {
            // Focus is cleared before the new save is opened.
            this.getApp().getRootNode().clearFocus();
            this.openWorld();
        }
    }

    public void leaveWorld() {
        // Requires an open save, because current is used without a null check. Releases the game,
        // saves the record if it changed, refreshes the save and restarts physics, while the save
        // stays open.
        final ProgressLevel record = (ProgressLevel)this.getLocalizer();
        final SaveGame current = record.getProgress();
        current.releaseGame();
        record.saveIfChanged();
        current.refresh();
        this.getApp().getPhysics().onRestart();
    }

    public final int getStateId() {
        return this.stateId;
    }
}
