/*
 * An options screen that passes its constructor arguments and audio item building straight to
 * OptionsScreen, adding nothing of its own.
 */
package com.garlerex.medieval.app;

import com.nornetor.app.screen.ScreenHost;
import com.nornetor.game.screens.OptionsScreen;
import com.nornetor.ui.screen.NamedItemFactory;

public class PlainScreen extends OptionsScreen {
    public PlainScreen(ScreenHost game, int id, int bankId) {
        super(game, id, bankId);
    }

    @Override
    protected void addAudioItems(NamedItemFactory builder) {
        super.addAudioItems(builder);
    }
}
