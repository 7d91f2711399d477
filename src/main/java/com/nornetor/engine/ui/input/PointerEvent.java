package com.nornetor.engine.ui.input;

import com.nornetor.engine.event.Event;

/**
 * Carries one pointer sample; pointer is filled in when the event is dispatched.
 */
public class PointerEvent extends Event {
  int pointerIndex;
  float posX, posY;
  Pointer pointer;   // the pointer this event was dispatched to
  int filterIndex, flags;

  public final Pointer getPointer() { return pointer; }

} // PointerEvent
