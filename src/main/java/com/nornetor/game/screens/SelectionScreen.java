/*
 * Offers a two-button choice: the start button carries targetId and the continue button carries
 * stateId in their layers, and cancel copies the start button's layer. Subclasses add content
 * through buildSections before the buttons are built, and leaving the screen makes the host leave
 * the world.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.b.records.PairList;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;

public class SelectionScreen extends AppScreen
{
/**
 * Pairs 508 with the button ids 43 and 44 used in getDefaultItem; the constructor installs it in
 * slot 0.
 */
private static final PairList DEFAULT_PAIRS = 
new PairList(new int[] { 508, 43, 508, 44 });
protected final int targetId;
protected final int stateId;



/**
 * Defaults to target 2014 and to the state id of the object returned by owner.initEntities().
 */
public SelectionScreen(ScreenHost owner, int id, int type)
{
this(owner, id, type, 2014,
((SkeletonGameCore) owner.initEntities()).getStateId());
}


public SelectionScreen(ScreenHost owner, int id, int type, int nextId, int nextType)
{
super(owner, id, type);
this.targetId = nextId;
this.stateId = nextType;
setSlot(0, DEFAULT_PAIRS);
}


/**
 * Empty hook called with the header's animated node and text style before the buttons are added.
 */
protected void buildSections(AnimatedNode root, TextLayout style)
{
}


/**
 * Ignores both arguments and always processes this screen's own graphic source, which is why
 * getDefaultItem can pass null.
 */
@Override
protected void addSequence(ControllerBase root, Sequence image)
{
root.process(getFrameSource().createGraphicSource(0x72747279));
}


@Override
public void onExit()
{
super.onExit();
((SkeletonGameCore) getHost()).leaveWorld();
}


@Override
protected SceneNode getDefaultItem()
{
WidgetScreen back = getFrameSource();
ControllerBase root = (ControllerBase)
back.addHeader(505, 514);
AnimatedNode image = (AnimatedNode)
root.getMainChild();
NamedItemFactory list = back.addList(0, 0);
TextLayout style2 = back.getNode(7);
addSequence(root, null);

 buildSections(image, style2);

SelectableNode start = back.addItem(
43, 2036691827, style2);
start.setKind(2036691827);
// Start is tagged -2147483647 with targetId, and continue -2147483644 with stateId.
start.getCurrentLayer().setTaggedLayer(
-2147483647, targetId);
list.visit(start);
SelectableNode continueItem = back.addItem(
44,  1852796783, style2);
continueItem.setKind(1852796783);
continueItem.getCurrentLayer().setTaggedLayer(
-2147483644, stateId);
list.visit(continueItem);
image.visit(list);

SelectableNode cancel =
chooseItem(root, 1650549611);
// When chooseItem returns null, no cancel layer is set.
if ( cancel != null )
{
cancel.setKind(1650549611);
cancel.getCurrentLayer().copyFrom(
start.getCurrentLayer());
}
return ( root );
}



}
