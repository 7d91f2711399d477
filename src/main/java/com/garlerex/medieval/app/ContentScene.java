package com.garlerex.medieval.app;

import com.nornetor.game.screens.DefaultSettingsTable;

/**
 * The game's settings: the engine defaults with GAME_DIFFICULTY, which createSaveGame reads.
 */
public class ContentScene extends DefaultSettingsTable {
    public ContentScene(MedievalGame game) {
        super(game);
    }
}
