/*
 * Screen 2039 shows a header frame, a title and one body text label, with a single item tagged
 * 0x80000004 and 2004, the main menu id in HomeScreen. On exit it closes the world through the
 * host, which must be a SkeletonGameCore or the cast throws.
 */
package com.nornetor.game.screens;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.WidgetScreen;

// 2039
public class ResultsScreen extends AppScreen {

	public ResultsScreen(final ScreenHost parent, final int code, final int key) {
		super(parent, code, key);
	}

	@Override
	public void onExit() {
		super.onExit();
		final SkeletonGameCore host = (SkeletonGameCore)getHost();
		// The world is closed only after the base onExit has run.
		host.closeWorld();
	}

	@Override
	protected SceneNode getDefaultItem() {
		final WidgetScreen gui = getFrameSource();
		final ControllerBase result = (ControllerBase)gui.addHeader(0x1f9, 0x202);
		final AnimatedNode list = (AnimatedNode)result.getMainChild();
		final TextLayout font = gui.getNode(0);
		addSequence(result, gui.createGraphicSource(1734571113));
		final TextLabel text = gui.createTextShape();
		text.setFontRendererSize(gui.createGraphicSource(1734571109), font, 36);
		// The label is added with visit rather than attachChild.
		list.visit(text);
		final SceneNode mediaLink = result.createItem(7, 1869308281);
		mediaLink.getCurrentLayer().setTaggedLayer(0x80000004, 2004);
		return result;
	}
}
