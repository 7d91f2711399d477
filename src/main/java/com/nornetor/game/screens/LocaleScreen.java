/*
 * Lists each locale known to the scene manager as a menu item and stores the one picked. Item ids
 * come from hashing the locale name, and acceptsNode maps a chosen item's tag back to a locale and
 * puts it under "LOCALE" in the localizer's storage.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.locale.LocaleUtils;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.WidgetScreen;

public class LocaleScreen extends AppScreen
{


public LocaleScreen(ScreenHost owner, int tag, int type)
{
super(owner, tag, type);
}


@Override
protected boolean acceptsNode(SceneNode item)
{
boolean result = super.acceptsNode(item);
// Only nodes the base class rejects are treated as locale picks, and they are then always
// accepted.
if ( !result )
{
getHost().getLocalizer().getStorage().put("LOCALE",
LocaleUtils.localeFromId(item.getTag()));
result = true;
}
return ( result );
}


@Override
protected SceneNode getDefaultItem()
{
WidgetScreen back = getFrameSource();
ControllerBase root = (ControllerBase)
back.addHeader(506, 514);
NamedItemFactory list = (NamedItemFactory)
root.getMainChild();

String[] locales = getEngine()
.getSceneManager().getLocales();
int depthPosition = getPriorityIndex();

addSequence(root, back.createGraphicSource(0x6c616e67));


for ( int i = 0; i < locales.length; i++ )
{
int eventId = LocaleUtils
.hashLocale(locales[i]);
SceneNode event =
list.addItem(eventId);
event.setKind(eventId);
// Every locale item gets the same layer: -2147483647 with this screen's priority index.
event.getCurrentLayer().setTaggedLayer(
-2147483647, 
depthPosition);
}

chooseItem(root, 1650549611);

return ( root );
}



}
