package com.nornetor.game.screens;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.settings.PropertyStore;
import com.nornetor.tags.NameLookup;
import com.nornetor.b.text.StringUtil;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.StyledNode;
import com.nornetor.ui.screen.WidgetScreen;

public class AboutScreen extends AppScreen {

	public AboutScreen(final ScreenHost source, final int screenId, final int command) {
		super(source, screenId, command);
	}

	static void addVersionEntries(
			final AnimatedNode list,
			final NameLookup names,
			final PropertyStore settings,
			final TextLayout headerFont,
			final TextLayout bodyFont
	) {
		final WidgetScreen gui = (WidgetScreen)list.getPool();
		final String appTitle = names.nameOf(1634759785);
		final String version = settings.getString("APP_VERSION");
		// The config's APP_VERSION string is put into a template looked up by id. This keeps the
		// wording in the name table and the number in the settings.
		final String versionText = StringUtil.format(names.nameOf(1986359923), (Object)version);
		final String line1Key = names.nameOf(1668903472);
		final String line2Key = names.nameOf(1668246896);
		// The array order decides which placeholder each string fills: line2Key fills the first
		// one and line1Key the second.
		final String line2Value = StringUtil.format(names.nameOf(1668315508), new Object[]{line2Key, line1Key});
		final TextLabel titleLabel = gui.createTextShape();
		titleLabel.setFontRendererSize(new StringText(appTitle), headerFont, 36);
		list.attachChild(titleLabel);
		final TextLabel versionLabel = gui.createTextShape();
		// The leading newline adds a blank line between the title and the version text.
		versionLabel.setFontRendererSize(new StringText("\n" + versionText), bodyFont, 36);
		list.attachChild(versionLabel);
		final TextLabel creditLabel = gui.createTextShape();
		creditLabel.setFontRendererSize(new StringText(line2Value), bodyFont, 36);
		list.attachChild(creditLabel);
		final String copyrightHeader = names.nameOf(1752002663);
		if (!copyrightHeader.equals("#ERR#")) {
			final StyledNode copyrightLabel = gui.addLabel(11, copyrightHeader, copyrightHeader);
			copyrightLabel.setColorSource(bodyFont);
			list.attachChild(copyrightLabel);
		}
		final TextLabel spacer = gui.createTextShape();
		spacer.setFontRendererSize(Sequence.SPACE, bodyFont, 36);
		list.attachChild(spacer);
	}

	@Override
	protected SceneNode getDefaultItem() {
		final WidgetScreen gui = getFrameSource();
		final ControllerBase result = (ControllerBase)gui.addHeader(0x1f9, 0x202);
		final AnimatedNode list = (AnimatedNode)result.getMainChild();
		final NameLookup names = getEngine().getSceneManager();
		final PropertyStore settings = getEngine().getConfig();
		final TextLayout headerFont = gui.getNode(3);
		final TextLayout bodyFont = gui.getNode(0);
		addVersionEntries(list, names, settings, headerFont, bodyFont);
		// This marks an item of the finished frame as chosen before the frame is handed back to
		// the base screen.
		chooseItem(result, 1650549611);
		return result;
	}
}
