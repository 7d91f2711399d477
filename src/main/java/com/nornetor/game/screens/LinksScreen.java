/*
 * Builds the links screen. getDefaultItem makes a header frame and a title, then calls addLinks,
 * an overridable hook that by default calls addExternalLinks. With external links enabled, each of
 * three fixed entries is shown as static text from the name lookup. Otherwise each becomes a
 * selectable entry that opens a TextPanel (tag 2027) with an id triple. Extra entries are then
 * added only when the config's PLATFORM string starts with "GWT" or "iOS".
 */
package com.nornetor.game.screens;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.settings.PropertyStore;
import com.nornetor.tags.NameLookup;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;

public class LinksScreen extends AppScreen {

	public LinksScreen(final ScreenHost source, final int screenId, final int command) {
		super(source, screenId, command);
	}

	private static void addLink(final AnimatedNode list, final int labelKey, final int resourceId) {
		// The marker is used as the label id, so the triple that reaches the panel carries the
		// marker in its third slot.
		addLinkWithTag(list, labelKey, resourceId, 0x23232323);
	}

	private static void addLinkWithTag(final AnimatedNode list, final int labelKey, final int resourceId, final int labelId) {
		final SelectableNode node = ((WidgetScreen)list.getPool()).addGraphicAt(5, labelKey);
		// 0x23232323 marks an entry that opens no text panel
		if (resourceId != 0x23232323) {
			// Kind and tag are set only for entries with a real resource. A marker entry is added
			// as a plain selectable item.
			node.setKind(labelKey);
			final com.nornetor.b.ak.scene.SceneNode an = node.getCurrentLayer();
			an.setTagged(2, 2027, TextPanel.makeIdTriple(labelKey, resourceId, labelId));
		}
		list.attachChild(node);
	}

	protected static void addLinkFromText(final AnimatedNode list, final NameLookup names, final int valueKey, final int keyKey) {
		final WidgetScreen gui = (WidgetScreen)list.getPool();
		final String key = names.nameOf(keyKey);
		final String value = names.nameOf(valueKey);
		// The first lookup is passed as the graphic's key and the second as its displayed text, in
		// font node 7.
		final SceneNode label = gui.addTextGraphic(0, key, new StringText(value), gui.getNode(7), 36);
		list.attachChild(label);
	}

	static void addExternalLinks(final AnimatedNode list, final NameLookup names, final PropertyStore settings, final PropertyStore platform) {
		final boolean linksEnabled = platform.getBoolean("EXTERNAL_LINKS_ENABLED");
		if (linksEnabled) {
			addLinkFromText(list, names, 1885894772, 1885894773);
		}
		else {
			// With links disabled, the first entry gets the marker as its resource and so opens no
			// panel. The other two entries do open one.
			addLinkWithTag(list, 1885894772, 0x23232323, 0x23232323);
		}
		if (linksEnabled) {
			addLinkFromText(list, names, 1803054444, 1803054453);
		}
		else {
			addLink(list, 1803054444, 1803054452);
		}
		if (linksEnabled) {
			addLinkFromText(list, names, 1786408041, 1786408053);
		}
		else {
			addLink(list, 1786408041, 1786408052);
		}
		// The match is a case-sensitive prefix test: "GWT" adds four entries, "iOS" adds one, and
		// any other platform adds none.
		if (settings.getString("PLATFORM").startsWith("GWT")) {
			addLinkWithTag(list, 1634756705, 1634756724, 1634742901);
			addLinkWithTag(list, 1735881831, 1634742900, 1634742901);
			addLinkWithTag(list, 1735881846, 1634742900, 1634742901);
			addLinkWithTag(list, 1735881836, 1634742900, 1634742901);
		}
		else if (settings.getString("PLATFORM").startsWith("iOS")) {
			addLinkWithTag(list, 1781690211, 1634742900, 1634742901);
		}
	}

	/**
	 * Subclasses override this to change the list contents without rebuilding the frame.
	 */
	protected void addLinks(final AnimatedNode list, final NameLookup names, final PropertyStore settings, final PropertyStore platform) {
		addExternalLinks(list, names, settings, platform);
	}

	@Override
	protected SceneNode getDefaultItem() {
		final WidgetScreen gui = getFrameSource();
		final ControllerBase result = (ControllerBase)gui.addHeader(0x1f9, 0x202);
		final AnimatedNode list = (AnimatedNode)result.getMainChild();
		addSequence(result, gui.createGraphicSource(1633842031));
		final NameLookup names = getEngine().getSceneManager();
		final PropertyStore settings = getEngine().getConfig();
		final PropertyStore platform = getHost().getSettings();
		addLinks(list, names, settings, platform);
		chooseItem(result, 1650549611);
		return result;
	}
}
