/*
 * Settings store that keeps every inherited default and adds a GAME_DIFFICULTY entry starting at
 * 0; SkeletonGameCore.createSettings returns it.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.BaseScreen;
import com.nornetor.app.screen.SettingsStore;
import java.util.Hashtable;

public class DefaultSettingsTable extends SettingsStore {
    public DefaultSettingsTable(final BaseScreen screen) {
        super(screen);
    }

    @Override
    protected void addDefaults(final Hashtable hashtable) {
        super.addDefaults(hashtable);
        hashtable.put("GAME_DIFFICULTY", new Integer(0));
    }
}
