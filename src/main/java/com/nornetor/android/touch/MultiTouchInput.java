/*
 * Turns Android key codes and MotionEvents into the engine's key codes and pointer events, and
 * adds an accelerometer component. The pointerSlots array maps each Android pointer id to the
 * engine id given by nextId when the pointer goes down. Later up, move and cancel events look up
 * that id, so one touch keeps one id from start to end. The array is sized from NUM_POINTERS_MAX,
 * which configure sets to 12. Pointer ids past that size are ignored in every branch.
 */
package com.nornetor.android.touch;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nornetor.android.touch.sensor.SensorInput;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.b.ak.b.buffer.AbstractBuffer;
import com.nornetor.settings.PropertyStore;

public class MultiTouchInput extends InputManager
{
  private Activity activity;
  /**
   * Indexed by Android pointer id; each value is the engine id assigned at the pointer's last
   * down.
   */
  private int[] pointerSlots;
  
  public MultiTouchInput(Activity activity)
  {
    this.activity = activity;
    
    // With configure's setting the table has 12 slots, so pointer ids 0 to 11 are tracked.
    pointerSlots = new int[config.getInt("NUM_POINTERS_MAX")];
  }

  /**
   * Digits map to '0'–'9', letters to uppercase 'A'–'Z', and a few symbols to their own
   * characters. Navigation keys map above 65535, Shift and Alt near Integer.MIN_VALUE, and any
   * other key to Integer.MIN_VALUE.
   */
  public int mapKey(int osCode)
  {
    int code;
    switch(osCode)
    {
    case KeyEvent.KEYCODE_0:
    case KeyEvent.KEYCODE_1:
    case KeyEvent.KEYCODE_2:
    case KeyEvent.KEYCODE_3:
    case KeyEvent.KEYCODE_4:
    case KeyEvent.KEYCODE_5:
    case KeyEvent.KEYCODE_6:
    case KeyEvent.KEYCODE_7:
    case KeyEvent.KEYCODE_8:
    case KeyEvent.KEYCODE_9:
      // Android's digit key codes are consecutive, so KEYCODE_7 gives 7 + '0' = 55, which is '7'.
      code = (osCode - KeyEvent.KEYCODE_0) + '0';
      break;
    case KeyEvent.KEYCODE_A:
    case KeyEvent.KEYCODE_B:
    case KeyEvent.KEYCODE_C:
    case KeyEvent.KEYCODE_D:
    case KeyEvent.KEYCODE_E:
    case KeyEvent.KEYCODE_F:
    case KeyEvent.KEYCODE_G:
    case KeyEvent.KEYCODE_H:
    case KeyEvent.KEYCODE_I:
    case KeyEvent.KEYCODE_J:
    case KeyEvent.KEYCODE_K:
    case KeyEvent.KEYCODE_L:
    case KeyEvent.KEYCODE_M:
    case KeyEvent.KEYCODE_N:
    case KeyEvent.KEYCODE_O:
    case KeyEvent.KEYCODE_P:
    case KeyEvent.KEYCODE_Q:
    case KeyEvent.KEYCODE_R:
    case KeyEvent.KEYCODE_S:
    case KeyEvent.KEYCODE_T:
    case KeyEvent.KEYCODE_U:
    case KeyEvent.KEYCODE_V:
    case KeyEvent.KEYCODE_W:
    case KeyEvent.KEYCODE_X:
    case KeyEvent.KEYCODE_Y:
    case KeyEvent.KEYCODE_Z:
      // Letter codes are consecutive too, so KEYCODE_C gives 'A' + 2 = 67. Only uppercase is
      // produced; Shift is reported as its own code.
      code = 'A' + (osCode - KeyEvent.KEYCODE_A);
      break;
    case KeyEvent.KEYCODE_SPACE:
      code = ' ';
      break;
    case KeyEvent.KEYCODE_DEL:
      code = '\b';
      break;
    case KeyEvent.KEYCODE_DPAD_UP:
      // Codes from 65536 up lie outside the char range, so they never collide with a character
      // code.
      code = 65536;
      break;
    case KeyEvent.KEYCODE_DPAD_DOWN:
      code = 65537;
      break;
    case KeyEvent.KEYCODE_DPAD_LEFT:
      code = 65538;
      break;
    case KeyEvent.KEYCODE_DPAD_RIGHT:
      code = 65539;
      break;
    case KeyEvent.KEYCODE_STAR:
      code = '*';
      break;
    case KeyEvent.KEYCODE_POUND:
      code = '#';
      break;
    case KeyEvent.KEYCODE_SHIFT_LEFT:
    case KeyEvent.KEYCODE_SHIFT_RIGHT:
      // The modifiers get Integer.MIN_VALUE + 2 and + 3, next to the MIN_VALUE used for an
      // unmapped key.
      code = -2147483646;
      break;
    case KeyEvent.KEYCODE_ALT_LEFT:
    case KeyEvent.KEYCODE_ALT_RIGHT:
      code = -2147483645;
      break;
    case KeyEvent.KEYCODE_DPAD_CENTER:
      code = 65540;
      break;
    case KeyEvent.KEYCODE_BACK:
      code = 65541;
      break;
	default:
		code = Integer.MIN_VALUE;
	  
    }
    
    return code;
  }

  @Override
  protected AbstractBuffer createComponent()
  {
    // The accelerometer component reports to this manager as its master.
    return new SensorInput(this, activity);
  }
  
  /**
  * translate android event into the local event representation
  * @param event
  */
  public void handleMotionEvent(MotionEvent event)
  {
    // ACTION_MASK strips the pointer-index bits that the POINTER_DOWN and POINTER_UP actions
    // carry, leaving the bare action.
    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN:
    {
      // ACTION_DOWN always concerns the pointer at index 0. Each new touch overwrites its slot
      // with a fresh engine id.
      int pointerIdIdx = event.getPointerId(0);
      if (pointerIdIdx < pointerSlots.length)
      {
        pointerSlots[pointerIdIdx] = nextId();
        postPointer(16, 0, pointerSlots[pointerIdIdx], event.getX(), event.getY(), 1);
      }
    }
      break;
    case MotionEvent.ACTION_UP:
    {
      int pointerIdIdx = event.getPointerId(0);
      if (pointerIdIdx < pointerSlots.length)
      {
        // Reuses the id stored at down, so the up event pairs with its down. The slot keeps its
        // value until the next down.
        postPointer(32, 1, pointerSlots[pointerIdIdx], event.getX(), event.getY(), 1);
      }
    }
      break;
    case MotionEvent.ACTION_POINTER_DOWN:
    {
      int pointerActionIdx = event.getActionIndex();
      // The action index picks the pointer that changed; its id, which stays stable across events,
      // picks the slot.
      int pointerIdIdx = event.getPointerId(pointerActionIdx);
      if (pointerIdIdx < pointerSlots.length)
      {
        pointerSlots[pointerIdIdx] = nextId();
        // Coordinates are read at the action index, not at index 0.
        postPointer(16, 0, pointerSlots[pointerIdIdx], event.getX(pointerActionIdx), event.getY(pointerActionIdx), 1);
      }
    }
      break;
    case MotionEvent.ACTION_POINTER_UP:
    {
      int pointerActionIdx = event.getActionIndex();
      int pointerIdIdx = event.getPointerId(pointerActionIdx);
      if (pointerIdIdx < pointerSlots.length)
      {
        postPointer(32, 1, pointerSlots[pointerIdIdx], event.getX(pointerActionIdx), event.getY(pointerActionIdx), 1);
      }
    }
      break;
    case MotionEvent.ACTION_CANCEL:
    {
      // A cancel reports every pointer still in the event, each with 0 as the last argument
      // instead of 1.
      int numCancelPointers = event.getPointerCount();
      for (int c = 0; c < numCancelPointers; c++)
      {
        int pointerIdIdx = event.getPointerId(c);
        if (pointerIdIdx < pointerSlots.length)
        {
          postPointer(1024, 1, pointerSlots[pointerIdIdx], event.getX(c), event.getY(c), 0);
        }
      }
    }
      break;
    case MotionEvent.ACTION_MOVE:
      // support historical moves
      int numPointers = event.getPointerCount();
      // When the event has no history, every tracked pointer's current position is posted.
      int hist = event.getHistorySize();
      for (int i = 0; i < numPointers; i++)
      {
        int id = event.getPointerId(i);
        if (id < pointerSlots.length)
        {
          if (hist == 0)
          {
            postPointer(128, 0, pointerSlots[id], event.getX(i), event.getY(i), 0);
          }
          else
          {
            // skip pointers that have not moved since the first historical sample
            float x = event.getX(i);
            float y = event.getY(i);
            // The current position is compared only with the oldest historical sample. For
            // example, a pointer now at (10, 20) whose sample 0 is (10, 20) posts nothing, while
            // (11, 20) posts one event. Samples between the two are never posted.
            if ((x != event.getHistoricalX(i, 0)) || (y != event.getHistoricalY(i, 0)))
            {
              postPointer(128, 0, pointerSlots[id], x, y, 0);
            }
          }
        }
      }
      break;
    }
  }
  
  @Override
  protected void configure(PropertyStore settings)
  {
    super.configure(settings);
    settings.putBoolean("POINTER_DEVICE_ENABLED", true);
    // This value sizes pointerSlots in the constructor.
    settings.putInt("NUM_POINTERS_MAX", 12);
  }
  
  public int acquirePointer(int slotIdx)
  {
    // The argument is passed to mapKey as an Android key code.
    return this.mapKey(slotIdx);
  }
  
}
