package com.garlerex.medieval.app;

import com.garlerex.medieval.arena.LevelScene;
import com.nornetor.game.screens.CountdownScreen;
import com.nornetor.game.screens.GameplayScreen;
import com.nornetor.game.screens.HomeScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.b.records.PairList;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.world.entity.SceneNode;

/**
 * The game's screen host: the engine's standard screens with the game's own main menu, options,
 * level book, tutorial list and play screen.
 */
public class SceneFactory extends HomeScreen {
    /**
     * 'GATU', queued by BookScreen with the new enemies of the chosen level: that level is played
     * with gesture hints.
     */
    private static final int GAME_TUTORIAL = 0x47415455;

    public SceneFactory(MedievalGame game) {
        super(game);
    }

    @Override
    protected Object createObject(int screenId, int command, Object args) {
        Object result;
        switch (screenId) {
        case 2004:
            result = new TitleScreen(this, screenId, command);
            break;
        case 2009:
            result = new PlainScreen(this, screenId, command);
            break;
        case 2014:
            result = new PlayScreen(this, screenId, command, null);
            break;
        case 2022:
            result = new BookScreen(this, screenId, command);
            break;
        case 2038:
            // The tally ticks while it counts the score and rings when done.
            result = new CountdownScreen(this, screenId, command, "gesture_tap", "multiplier");
            break;
        case 2023:
            result = new ContentsScreen(this, screenId, command);
            break;
        case GAME_TUTORIAL:
            // The play screen keeps id 2014, so the level starts as on any play screen.
            result = new PlayScreen(this, 2014, command, (PairList) args);
            break;
        default:
            result = super.createObject(screenId, command, args);
            break;
        }
        return result;
    }

    /**
     * Plays the current level under the HUD (item 524, id 1 with gesture hints for the new enemy
     * types, the level's details).
     */
    static class PlayScreen extends GameplayScreen {
        private final PairList hints;

        PlayScreen(ScreenHost host, int id, int command, PairList hints) {
            super(host, id, command);
            this.hints = hints;
        }

        @Override
        protected SceneNode getDefaultItem() {
            ControllerBase menu = (ControllerBase) super.getDefaultItem();
            ProgressIcon hud = (ProgressIcon) getFrameSource().newObjectOfSubtype(524, hints != null ? 1 : 0);
            hud.setLevel((LevelScene) getProgress().getGame(), hints);
            menu.setExtraChild(hud);
            return menu;
        }
    }
}
