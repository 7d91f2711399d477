/*
 * A Painter that holds up to two wrapped views. Slot 0 is the primary target for redraws and for
 * looking up the listener. The constructor links any GameSurfaceView back to this layer so its
 * frames and surface callbacks reach it.
 */
package com.nornetor.android.render;

import android.view.View;

import com.nornetor.android.screen.ViewWrapper;
import com.nornetor.b.core.Disposer;
import com.nornetor.render.anim.Drawable;
import com.nornetor.render.anim.Painter;
import com.nornetor.render.anim.SceneController;

public class ViewLayer extends Painter
{
  
  private ViewWrapper[] targets = new ViewWrapper[2];

  public ViewLayer(SceneController parent, View surface)
  {
    this(parent, new View[] { surface });
  }

  public ViewLayer(SceneController parent, View[] surface)
  {
    super(parent);
    addFlags(16);
    // The targets array has two slots, so passing more than two views throws
    // ArrayIndexOutOfBoundsException.
    for(int i = 0; i < surface.length; i++)
    {
      View now = surface[i];
      if(now instanceof GameSurfaceView)
        ((GameSurfaceView)now).setDrawSurface(this);
      targets[i] = new ViewWrapper(now);
    }
  }


  public void resize(int width, int height)
  {
  }


  @Override
  public void setParam(int index, Object target)
  {
    this.targets[index] = (ViewWrapper)target;
  }


  @Override
  public Object getParam(int index)
  {
    // Indexes past the array read as null, but setParam has no such check.
    return (index < targets.length) ? targets[index] : null;
  }


  public void onClear()
  {

  }

  @Override
  public void redraw()
  {
    // Redraws are sent only to slot 0, and only if it wraps a GameSurfaceView. Otherwise nothing
    // happens.
    View primary = targets[0].getPrimaryView();
    if(primary instanceof GameSurfaceView)
      ((GameSurfaceView)primary).redraw();
  }

  public Drawable getListener2()
  {
    View primary = targets[0].getPrimaryView();
    if(primary instanceof GameSurfaceView)
      return ((GameSurfaceView)primary).getListener();
    // This returns null when the primary view is not a GameSurfaceView.
    return null;
  }

  @Override
  public void release()
  {
    // Both wrapper slots are disposed through Disposer, with the flag set to true.
    Disposer.disposeObjects(targets, true);
  }

}
