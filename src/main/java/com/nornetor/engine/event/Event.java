package com.nornetor.engine.event;

/**
 * One input or job event. type is bit-coded: a bit of 0xf marks a typed (key) event, a bit of
 * 0x1bf0 a pointer event (16 down, 32 up, 128 move, 256 tap, 512 hover), 8192 a buffer entry.
 * A pooled event is free until it is queued, and is released back after its dispatch.
 */

public class Event {
  public int type, data, modifiers;
  public long timestamp;
  public boolean free = true, consumed;
  /** The object that consumed the event, or null. */
  public Object consumer;

  /** Marks the event consumed by target, so later receivers pass it by. */
  public void consume (Object target) {
    consumed = true;
    consumer = target;
  } // consume

  public void reset() {
    consumed = false;
    consumer = null;
  } // reset

  /** Hands a pooled event back: it is reset and may be queued again. */
  public void release() {
    reset();
    free = true;
  } // release

} // Event
