/*
 * Builds a menu whose entries depend on boolean settings read from the host's property store, each
 * entry tagged with a layer that pairs 2 with a numeric id or a text pair. Entries are added in a
 * fixed order: an optional entry when tutorials are on and no game is in progress, an entry that
 * is always present, an optional stereo entry, an optional support entry, and a closing entry
 * whose layer id depends on one more setting. The cancel entry is chosen last.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.level.SaveGame;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.settings.PropertyStore;
import com.nornetor.b.text.StringUtil;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.WidgetScreen;

public class AboutScreen2 extends AppScreen
{


public AboutScreen2(ScreenHost owner, int tag, int type)
{
super(owner, tag, type);
}


@Override
protected SceneNode getDefaultItem()
{
SkeletonGameCore host = (SkeletonGameCore)
getHost();
PropertyStore settings = host.getSettings();
WidgetScreen back = getFrameSource();
ControllerBase root = (ControllerBase)
back.addHeader(506, 514);
NamedItemFactory list = (NamedItemFactory)
root.getMainChild();
addSequence(root, back.createGraphicSource(1751477360));
SceneNode item;

if ( settings.getBoolean("TUTORIAL_ENABLED") )
{
	SaveGame layer1 = ((ProgressLevel)
host.getLocalizer()).getProgress();
	// The entry is added when there is no progress record or the record holds no game, so a
	// started game hides it.
	if ((layer1 == null)
	|| (layer1.getGame() == null))
	{
item = list.addItem(1953854575);
item.getCurrentLayer().setTaggedLayer(
2, 2023);
	}
}

item = list.addItem(1751476335);
item.getCurrentLayer().setTaggedLayer(2, 2008);

if ( settings.getBoolean("STEREO_3D_ENABLED"))
{
item = list.addItem(1633842036);
item.getCurrentLayer().setTagged(2, 2027,
TextPanel.makeIdPair(
1633842036, 2002858852));
}

if	( settings.getBoolean("SUPPORT_SCREEN_ENABLED") )
{
	String website =
getStringAt(1937076288);
	// The support entry is skipped when the lookup returns the "#ERR#" marker, so a missing
	// website string leaves it out instead of showing the marker.
	if ( !website.equals("#ERR#"))
	{
// The website string is formatted into a second localized string to make the entry's text.
String text = 
StringUtil.format(
getStringAt(1937076336), 
(Object) website
);
item = list
.addItem(1751479157);
item.getCurrentLayer().
setTagged(2, 2027,
TextPanel.makeStringPair(
getStringAt(
1751479157
), text));
	}
}

// Both branches add the same item id; only the layer id differs, 2032 with the setting on and 2011
// with it off.
if ( settings
.getBoolean("ABOUT_ALL_SCREEN_ENABLED") )
{
item = list.addItem(0x61626f75);
item.getCurrentLayer().setTaggedLayer(
2, 2032);
}
else
{
item = list.addItem(0x61626f75);
item.getCurrentLayer().setTaggedLayer(
2, 2011);
}

chooseItem(root, 1650549611);

return ( root );
}


}
