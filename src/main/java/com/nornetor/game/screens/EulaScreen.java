/*
 * Builds the legal screen. getDefaultItem creates a header frame and a title, then adds in fixed
 * order an about entry tagged 2028, the EULA entry from addEulaEntry, a links entry tagged 2031
 * and a license entry tagged 2030 with an id pair. HomeScreen maps those three tags to
 * AboutScreen, LinksScreen and TextPanel. addEulaEntry reads two stores: the engine config decides
 * whether any EULA row appears, and the host settings decide which form the row takes.
 */
package com.nornetor.game.screens;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.settings.PropertyStore;
import com.nornetor.tags.NameLookup;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.WidgetScreen;

public class EulaScreen extends AppScreen {

	public EulaScreen(final ScreenHost source, final int screenId, final int command) {
		super(source, screenId, command);
	}

	static void addEulaEntry(
			final AnimatedNode list,
			final NameLookup names,
			final PropertyStore settings,
			final PropertyStore platform
	) {
		final WidgetScreen gui = (WidgetScreen)list.getPool();
		// When the config's PLATFORM_HAS_EXTERNAL_EULA is true, the list gets no EULA row at all.
		if (!settings.getBoolean("PLATFORM_HAS_EXTERNAL_EULA")) {
			final boolean linksEnabled = platform.getBoolean("EXTERNAL_LINKS_ENABLED");
			final SceneNode entry;
			if (linksEnabled) {
				final String value = names.nameOf(1702196341);
				final String key = names.nameOf(1633838453);
				final TextLayout font = gui.getNode(7);
				// With external links enabled, the row is a static text graphic in font node 7
				// that shows the looked-up text and has no tag.
				entry = gui.addTextGraphic(0, value, new StringText(key), font, 36);
			}
			else {
				entry = gui.addGraphicAt(5, 1633838453);
				// Without links, the row is tagged 2029, which HomeScreen maps to
				// DescriptionScreen, and it carries an id pair that the text panel receives.
				entry.getCurrentLayer().setTagged(2, 2029, TextPanel.makeIdPair(1633838453, 1702196325));
			}
			list.attachChild(entry);
		}
	}

	@Override
	protected SceneNode getDefaultItem() {
		final PropertyStore settings = getEngine().getConfig();
		final PropertyStore platform = getHost().getSettings();
		final WidgetScreen gui = getFrameSource();
		final ControllerBase result = (ControllerBase)gui.addHeader(0x1f9, 0x202);
		final AnimatedNode list = (AnimatedNode)result.getMainChild();
		addSequence(result, gui.createGraphicSource(1633841013));
		final SceneNode about = gui.addGraphicAt(5, 1633838949);
		about.getCurrentLayer().setTaggedLayer(2, 2028);
		list.attachChild(about);
		final NameLookup names = getEngine().getSceneManager();
		addEulaEntry(list, names, settings, platform);
		final SceneNode links = gui.addGraphicAt(5, 1633842031);
		links.getCurrentLayer().setTaggedLayer(2, 2031);
		list.attachChild(links);
		final SceneNode license = gui.addGraphicAt(5, 1633837938);
		license.getCurrentLayer().setTagged(2, 2030, TextPanel.makeIdPair(1633837938, 1668441444));
		list.attachChild(license);
		chooseItem(result, 1650549611);
		return result;
	}
}
