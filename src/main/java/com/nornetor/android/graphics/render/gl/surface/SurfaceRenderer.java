package com.nornetor.android.graphics.render.gl.surface;

import android.content.Context;

import com.nornetor.android.f.c.a.a.htc3d.HtcStereoFactory;
import com.nornetor.android.f.c.a.a.lge3d.LgeReal3DFactory;
import com.nornetor.android.render.GameSurfaceView;
import com.nornetor.android.render.ViewLayer;
import com.nornetor.android.touch.MultiTouchInput;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.gl.egl.EglRenderer;
import com.nornetor.render.anim.Drawable;

/**
 * Draws a GameSurfaceView through EGL: the view's window is taken when it gets a size and let go on
 * pause or when the view's surface goes. EGL belongs to the thread that draws, so the window surface
 * is made or dropped there, at the next redraw, which then renders the listener and swaps.
 */
public class SurfaceRenderer extends ViewLayer
{
  protected final EglRenderer eglRenderer;
  private final GameSurfaceView surfaceView;
  private volatile Object window;
  private volatile boolean windowChanged;

  public SurfaceRenderer(EglRenderer eglRenderer, GameSurfaceView surfaceView)
  {
    super(eglRenderer, surfaceView);
    this.eglRenderer = eglRenderer;
    this.surfaceView = surfaceView;
  }

  /**
   * Builds the view and its renderer for an EGL renderer. Flag 4 of the mode asks for stereo 3D,
   * which the HTC or LG display gives where there is one.
   */
  public static SurfaceRenderer create(EglRenderer eglRenderer, Context context, Drawable listener,
      InputManager input, int mode)
  {
    GameSurfaceView view = new GameSurfaceView(context, listener, (MultiTouchInput)input);
    if((mode & 4) != 0 && HtcStereoFactory.isSupported())
      return HtcStereoFactory.create(eglRenderer, listener, view, mode);
    if((mode & 4) != 0 && LgeReal3DFactory.isSupported())
      return LgeReal3DFactory.create(eglRenderer, listener, view, mode);
    return new SurfaceRenderer(eglRenderer, view);
  }

  @Override
  public void resize(int width, int height)
  {
    window = surfaceView.getSurfaceHolder();
    windowChanged = true;
  }

  public void pause()
  {
    window = null;
    windowChanged = true;
  }

  /** A stop drops the window surface, so a restart makes it again at the next redraw. */
  @Override
  protected void startTarget()
  {
    super.startTarget();
    windowChanged = window != null;
  }

  @Override
  public void onClear()
  {
    pause();
  }

  @Override
  public void redraw()
  {
    if(windowChanged)
    {
      windowChanged = false;
      eglRenderer.setWindow(window);
    }
    // Nothing is drawn while the view has no window surface.
    if(window == null || !surfaceView.isSurfaceReady())
      return;
    getTarget().applyTo(this, null, surfaceView.getListener());
    eglRenderer.swapBuffers();
  }
}
