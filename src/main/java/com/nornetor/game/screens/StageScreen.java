/*
 * Builds the stage menu from a header frame whose main child becomes the container. It adds help,
 * retry and skip items, then a special item and audio controls. specialEnabled is decided when the
 * menu is built. On selection, column 36 runs the help setup or queues 2017, and column 37 resets
 * directly or queues 2019 for confirmation.
 */
package com.nornetor.game.screens;

import com.nornetor.world.entity.EntityVisitor;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.records.PairList;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.settings.PropertyStore;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;

// 2015
public class StageScreen extends BaseScreen {

	/**
	 * Eight id/value pairs, all with the same first id.
	 */
	private final static int[] levelData = {
		0x1fc, 0x23,
		0x1fc, 0x24,
		0x1fc, 0x25,
		0x1fc, 0x26,
		0x1fc, 0x27,
		0x1fc, 0x13,
		0x1fc, 0x14,
		0x1fc, 0x15,
	};
	private final static PairList levelIds = new PairList(levelData);
	private boolean specialEnabled;

	public StageScreen(final ScreenHost parent, final int code, final int key) {
		super(parent, code, key);
		setSlot(0, new PairList(levelIds));
	}

	private void insertChild(final SceneNode item, final boolean status) {
		final com.nornetor.b.ak.scene.SceneNode an = item.getCurrentLayer();
		an.setTaggedLayer(1, 2014);
		if (status) {
			// 65541 is applied to the layer only when status is true. The tag 1, 2014 is always
			// set.
			final int flags = 65541;
			an.setKeyed(flags);
		}
	}

	protected ControllerBase createMenuFrame() {
		final WidgetScreen gui = getFrameSource();
		final ControllerBase result = (ControllerBase)gui.addHeader(0x1fa, 0x202);
		final EntityVisitor container = (EntityVisitor)result.getMainChild();
		setContainer(container);
		return result;
	}

	@Override
	protected SelectableNode chooseItem(final ControllerBase library, final int levelId) {
		// Overriding chooseItem means the chosen item is always tagged and gets the keyed flags,
		// whatever insertChild was called with earlier.
		final SelectableNode item = super.chooseItem(library, levelId);
		if (item != null) {
			insertChild(item, true);
		}
		return item;
	}

	protected void addSpecialItem(final EntityVisitor container, final TextLayout menuFont) {
		final WidgetScreen gui = getFrameSource();
		final SceneNode special = gui.addItem(0x27, 1751477360, menuFont);
		special.getCurrentLayer().setTaggedLayer(2, 2007);
		container.visit(special);
	}

	@Override
	protected boolean handleItemEvent(final SceneNode item) {
		boolean status = super.handleItemEvent(item);
		if (!status) {
			final SkeletonGameCore host = (SkeletonGameCore)getHost();
			// The switch runs only when the base handler returned false. status is not set to true
			// here, so a handled column still returns false.
			switch (item.getColumn()) {
			case 36:
				if (specialEnabled) {
					HelpScreen.initScreen(host);
				}
				else {
					host.queueFlag2(2017);
				}
				break;
			case 37:
				if (specialEnabled) {
					RetryScreen.resetRetry(host);
				}
				else {
					host.queueFlag2(2019);
				}
				break;
			}
		}
		return status;
	}

	@Override
	protected SceneNode getDefaultItem() {
		final PropertyStore settings = getHost().getSettings();
		final WidgetScreen gui = getFrameSource();
		final ControllerBase result = createMenuFrame();
		final TextLayout menuFont = gui.getNode(7);
		addSequence(result, gui.createGraphicSource(1885435251));
		final SelectableNode helpItem = gui.addItem(35, 1919251309, menuFont);
		final int minId = 0x80000000;
		// specialEnabled is true only when bit 512 of group 3 is clear. It is recomputed each time
		// the default item is built.
		specialEnabled = !hasAnyBits(3, 512);
		insertChild(helpItem, specialEnabled);
		addItem(helpItem);
		com.nornetor.b.ak.scene.SceneNode an;
		final SceneNode retryItem = gui.addItem(36, 1919251316, menuFont);
		an = retryItem.getCurrentLayer();
		an.setTaggedLayer(minId, -1);
		addItem(retryItem);
		final SceneNode skipItem = gui.addItem(37, 2020041069, menuFont);
		an = skipItem.getCurrentLayer();
		an.setTaggedLayer(minId, -1);
		addItem(skipItem);
		// The special item is tagged 2007, which HomeScreen maps to AboutScreen2, and is added
		// after the three stage items.
		addSpecialItem(getContainer(), menuFont);
		MainMenuScreen.addAudioControls(getContainer(), menuFont, gui, settings);
		chooseItem(result, 1650549611);
		return result;
	}
}
