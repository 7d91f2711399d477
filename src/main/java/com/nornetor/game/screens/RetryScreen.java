/*
 * Screen 2019 offers two items. Selecting the tagged retry item leaves the world and queues the
 * host's current state id, which re-enters that state. The back item's tag is left to the base
 * handler.
 */
package com.nornetor.game.screens;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.WidgetScreen;

// 2019
public class RetryScreen extends AppScreen {

	public RetryScreen(final ScreenHost source, final int screenId, final int command) {
		super(source, screenId, command);
	}

	/**
	 * Static so that StageScreen can run the same reset. The state id is read after leaveWorld, so
	 * it reflects the host as it stands after leaving.
	 */
	protected static void resetRetry(final SkeletonGameCore root) {
		root.leaveWorld();
		final int stdId = root.getStateId();
		root.queueFlag4(stdId);
	}

	@Override
	protected boolean handleItemEvent(final SceneNode item) {
		boolean status = super.handleItemEvent(item);
		// Only events that the base handler did not consume are checked against the retry tag. An
		// unmatched tag returns false.
		if (!status) {
			final int id = item.getTag();
			switch (id) {
			case 2036691827:
				final SkeletonGameCore host = (SkeletonGameCore)getHost();
				resetRetry(host);
				status = true;
				break;
			}
		}
		return status;
	}

	@Override
	protected SceneNode getDefaultItem() {
		final WidgetScreen gui = getFrameSource();
		final ControllerBase result = (ControllerBase)gui.addHeader(0x1fa, 0x202);
		final NamedItemFactory list = (NamedItemFactory)result.getMainChild();
		addSequence(result, gui.createGraphicSource(2020041069));
		final SceneNode options = list.addItem(2036691827);
		options.setKind(2036691827);
		options.getCurrentLayer().setTaggedLayer(0x80000000, -1);
		final SceneNode back = list.addItem(1852796783);
		back.setKind(1852796783);
		back.getCurrentLayer().setTaggedLayer(4, -1);
		chooseItem(result, 1650549611);
		return result;
	}
}
