/*
 * A SurfaceView that renders game frames into its surface and forwards key and touch input to a
 * MultiTouchInput. The surface callbacks keep a readiness flag that redraw checks before locking
 * the canvas. Each locked canvas is passed to the ViewLayer set through setDrawSurface, together
 * with the Drawable listener. Visibility and focus changes call prepare or finish on that
 * listener.
 */
package com.nornetor.android.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nornetor.android.touch.MultiTouchInput;
import com.nornetor.render.anim.Drawable;
import com.nornetor.tags.TagUtil;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
  private SurfaceHolder holder;
  private Drawable listener;
  private int metaState;
  private MultiTouchInput inputHandler;
  private ViewLayer drawLayer;
  private KeyCharacterMap keyMap = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
  private boolean surfaceReady;

  public GameSurfaceView(Context context, Drawable listener, MultiTouchInput inputHandler) 
  {
    super(context);
    this.listener = listener;
    this.inputHandler = inputHandler;
    holder = getHolder();
    holder.addCallback(this);
    setFocusable(true);
    setFocusableInTouchMode(true);
    // The view id is packed from the tag string "GAME" rather than generated.
    setId(TagUtil.packString("GAME"));
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Rendering happens in redraw()
  }
    
  public void drawFrame(Canvas canvas)
  {
    // This needs setDrawSurface to have been called first. The ViewLayer constructor does that for
    // GameSurfaceView instances.
    drawLayer.getTarget().applyTo(drawLayer, canvas, listener);
  }

  public boolean isSurfaceReady()
  {
    return surfaceReady;
  }

  public void redraw()
  {
    if(!isSurfaceReady())
      return;
    
    Canvas canvas = null;
    try
    {
      canvas = holder.lockCanvas();
      if(canvas != null)
      {
        // Drawing is synchronized on the holder, so other code that locks on the same holder
        // cannot run during a frame. The finally block posts the canvas even if drawing throws,
        // which keeps the surface from staying locked.
        synchronized(holder)
        {
          drawFrame(canvas);
        }
      }
    }
    catch(Exception e)
    {
    }
    finally
    {
      if(canvas != null)
        holder.unlockCanvasAndPost(canvas);
    }
  }

  public Drawable getListener()
  {
    return listener;
  }

  public SurfaceHolder getSurfaceHolder()
  {
    return holder;
  }

  @Override
  protected void onFocusChanged(boolean hasWindowFocus, int direction, Rect previouslyFocusedRect) 
  {
    super.onFocusChanged(hasWindowFocus, direction, previouslyFocusedRect);
    
    // prepare or finish is chosen from isShown, not from the focus argument.
    if (isShown() == true)
      listener.prepare();
    else
      listener.finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg)
  {
    //Dispatch to the input handler if applicable
    boolean success = false;
    
    int inputKeyCode = Integer.MIN_VALUE;
    int deviceKeyCode = Integer.MIN_VALUE;
        
    if(keyCode == KeyEvent.KEYCODE_BACK)
    {
      // Back is sent only as input code 65541 with no character.
      inputKeyCode = 65541;
      deviceKeyCode  = Integer.MIN_VALUE;
    }
    else
    {
      inputKeyCode = inputHandler.acquirePointer(keyCode);
      int keyValue = msg.getUnicodeChar();
      // A key with no Unicode character, such as a modifier, only records its meta state for the
      // next key. The next printable key is looked up in the key map with that state, and then the
      // state is reset. An input code is kept only if it equals the looked-up character.
      if(keyValue == 0)
      {
        metaState = msg.getMetaState();
        deviceKeyCode = Integer.MIN_VALUE;
      }
      else
      {
        deviceKeyCode = keyMap.get(keyCode, metaState);
        metaState = 0;
        if(deviceKeyCode != inputKeyCode)
          inputKeyCode = Integer.MIN_VALUE;
      }
    }

    if((inputKeyCode != Integer.MIN_VALUE) || (deviceKeyCode != Integer.MIN_VALUE))
    {
      // Input codes are posted as event 1 and characters as event 4. The method returns true if
      // either was posted.
      if(inputKeyCode != Integer.MIN_VALUE)
        inputHandler.postEvent(1, inputKeyCode);
      if(deviceKeyCode != Integer.MIN_VALUE)
        inputHandler.postEvent(4, deviceKeyCode);
      success = true;
    }
    return success;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent msg)
  {
    //Dispatch to the input handler if applicable
    boolean success = false;
    int actionKey = inputHandler.acquirePointer(keyCode); 
    if(actionKey != Integer.MIN_VALUE)
    {
      // Key release posts event 2 only when acquirePointer maps the key code.
      inputHandler.postEvent(2, actionKey);
      success = true;
    }
    return success;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    inputHandler.handleMotionEvent(event);
    // Every touch event is consumed so that the whole gesture stream reaches this view.
    return true;
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) 
  {
    super.onWindowVisibilityChanged(visibility);
    if (isShown() == true)
      listener.prepare();
    else
      listener.finish();
  }

  public void setDrawSurface(ViewLayer flow)
  {
    drawLayer = flow;
  }
  
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    // The layer is resized before the listener gets the new size through applyMask.
    surfaceReady = true;
    if(drawLayer != null)
      drawLayer.resize(width, height);
    listener.applyMask(width, height);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    surfaceReady = true;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    // Clearing the flag first makes any later redraw return before it tries to lock a destroyed
    // surface.
    surfaceReady = false;
    if(drawLayer != null)
      drawLayer.onClear();
  }
    
}
