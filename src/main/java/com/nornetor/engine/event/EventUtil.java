package com.nornetor.engine.event;

/** Helpers for arrays of pooled events. */

public final class EventUtil {

  private EventUtil() { }

  /** Releases every event in the array and clears its slot. */
  public static void releaseAll (Event[] events) {
    for (int e = 0; e < events.length; ++e) {
      if (events[e] != null) {
        events[e].release();
        events[e] = null;
      }
    }
  } // releaseAll

} // EventUtil
