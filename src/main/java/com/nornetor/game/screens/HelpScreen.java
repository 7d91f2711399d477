/*
 * Shows a short menu of two entries plus a cancel entry that copies the second entry's layer.
 * Choosing the entry tagged 2036691827, when the base class has not handled it, makes the host
 * leave the world and queue flag 2014.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;

public class HelpScreen extends AppScreen
{

public HelpScreen(ScreenHost owner, int ownerTag, int ownerType)
{
super(owner, ownerTag, ownerType);
}


 protected static void initScreen(SkeletonGameCore stage)
 {
// The world is left before flag 2014 is queued.
stage.leaveWorld();
stage.queueFlag(2014);
}


@Override
protected boolean handleItemEvent(SceneNode item)
{
boolean result = super.handleItemEvent(item);
int event = item.getTag();
if ( !result 
&& ( event == 2036691827 ))
{
initScreen((SkeletonGameCore) getHost());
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
addSequence(root, back.createGraphicSource(0x72657374));

SceneNode start = list.addItem(2036691827);
start.setKind(2036691827);
start.getCurrentLayer().setTaggedLayer(
Integer.MIN_VALUE, -1);
SceneNode continueItem = list.addItem(1852796783);
continueItem.setKind(1852796783);
continueItem.getCurrentLayer().setTaggedLayer(
4, -1);

SelectableNode cancel =
chooseItem(root, 1650549611);
cancel.setKind(1650549611);
// Cancel takes over the continue entry's layer, so it carries the same settings, 4 and -1.
cancel.getCurrentLayer().copyFrom(
continueItem.getCurrentLayer());
return ( root );
}



}
