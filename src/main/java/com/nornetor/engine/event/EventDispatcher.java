package com.nornetor.engine.event;

import com.nornetor.array.ObjectArray;

/**
 * Keeps the events posted from any thread and hands them to its handler, in posting order, when
 * flush is called.
 */

public class EventDispatcher {
  private final EventHandler handler;
  private ObjectArray posted = new ObjectArray (4, 4), delivering = new ObjectArray (4, 4);

  public EventDispatcher (EventHandler handler) {
    this.handler = handler;
  } // ctor

  public void post (Event event) {
    synchronized (this) {
      posted.add (event);
    }
  } // post

  public void flush() {
    ObjectArray toDeliver;
    synchronized (this) {
      // Events posted while delivering wait for the next flush.
      toDeliver = posted;
      posted = delivering;
      delivering = toDeliver;
    }
    for (int e = 0, count = toDeliver.getSize(); e < count; ++e)
      handler.handleEvent ((Event) toDeliver.get (e));
    toDeliver.clear();
  } // flush

} // EventDispatcher
