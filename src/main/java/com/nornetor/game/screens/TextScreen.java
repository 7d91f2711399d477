/*
 * Base for screens that read save progress. The progress record is taken from the localizer once,
 * in the constructor, so later calls all see that record. getLayerSize returns its game, and
 * leaving the screen makes the host leave the world.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.engine.level.GameLevel;
import com.nornetor.level.SaveGame;
import com.nornetor.b.records.PairList;

public abstract class TextScreen extends AppScreen
{
private static final PairList tagPattern = 
new PairList(new int[] { 508, 40, 508, 41, 508, 42 });
private SaveGame layer2;


public TextScreen(ScreenHost host, int tag, int type)
{
super(host, tag, type);
this.layer2 = ((ProgressLevel)
getHost().getLocalizer()).getProgress();
setSlot(0, tagPattern);
}


protected final SaveGame getActiveItem()
{
return ( layer2 );
}


protected final GameLevel getLayerSize()
{
return ( layer2.getGame() );
}


@Override
public void onExit()
{
super.onExit();
((SkeletonGameCore) getHost()).leaveWorld();
}



}
