/*
 * Creates the Android rendering stack. The BitmapLoader is given to the superclass as its image
 * loader, and each flow is built as a GameSurfaceView wrapped in a ViewLayer.
 */
package com.nornetor.android.render;

import android.content.Context;

import com.nornetor.android.touch.MultiTouchInput;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.drawable.sprite.FontResource;
import com.nornetor.render.anim.Drawable;
import com.nornetor.render.anim.Painter;

public class RenderLayerFactory extends FontResource
{
  private final Context context3;

  public RenderLayerFactory(ResourceBank root, Context context)
  {
    super(root, new BitmapLoader(root, context));
    this.context3 = context;
  }

  @Override
  protected Painter createFlow(Drawable listener, InputManager inputManager, int pointerCount)
  {
    // The input manager must be a MultiTouchInput, or this cast throws.
    GameSurfaceView gameView = new GameSurfaceView(context3, listener, (MultiTouchInput)inputManager);
    return new ViewLayer(this, gameView);
  }
}
