/*
 * Waits after attach while getDepth stays at or below 200, then forwards every depth delta to
 * onTick. State 100 is the wait and 101 the ticking phase.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.ScreenHost;

public abstract class TimedScreen extends TextScreen
{
private int idleLimit;


public TimedScreen(ScreenHost host, int tag, int type)
{
super(host, tag, type);
this.idleLimit = 200;
}


@Override
protected void advanceDepth(int delta)
{
super.advanceDepth(delta);
switch ( state ) 
{
case 100:
if ( getDepth() > idleLimit )
{
setState(101);
}
break;
case 101:
onTick(delta);
break;
}
}


@Override
public void onAttach()
{
super.onAttach();
setState(100);
}


protected void onTick(int delta)
{
}



}
