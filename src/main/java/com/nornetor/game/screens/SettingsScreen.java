/*
 * Screen 2013 lists two items. The first is tagged toward 2001, the BlankScreen that shuts the
 * engine down. The second is a back item tagged 4, -1, the same as in RetryScreen.
 */
package com.nornetor.game.screens;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.WidgetScreen;

// 2013
public class SettingsScreen extends AppScreen {

	public SettingsScreen(final ScreenHost source, final int screenId, final int command) {
		super(source, screenId, command);
	}

	@Override
	protected SceneNode getDefaultItem() {
		final WidgetScreen gui = getFrameSource();
		final ControllerBase result = (ControllerBase)gui.addHeader(0x1fa, 0x202);
		final NamedItemFactory list = (NamedItemFactory)result.getMainChild();
		addSequence(result, gui.createGraphicSource(2019651696));
		final SceneNode options = list.addItem(2036691827);
		options.setKind(2036691827);
		final com.nornetor.b.ak.scene.SceneNode op = options.getCurrentLayer();
		op.setTaggedLayer(1, 2001);
		final SceneNode back = list.addItem(1852796783);
		back.setKind(1852796783);
		back.getCurrentLayer().setTaggedLayer(4, -1);
		chooseItem(result, 1650549611);
		return result;
	}
}
