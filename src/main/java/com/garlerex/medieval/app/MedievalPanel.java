/*
 * Progress level that passes its resources, name and settings straight to ProgressLevel and adds
 * no defaults of its own.
 */
package com.garlerex.medieval.app;

import com.nornetor.app.screen.SettingsStore;
import com.nornetor.game.screens.ProgressLevel;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.settings.PropertyStore;

public class MedievalPanel extends ProgressLevel {

    public MedievalPanel(ResourceBank resources, String name, SettingsStore settings) {
        super(resources, name, settings);
    }

    @Override
    protected void addDefaults(PropertyStore settings) {
        super.addDefaults(settings);
    }
}
