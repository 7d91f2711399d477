package com.nornetor.engine.ui.input;

import com.nornetor.b.core.AcceptAll;
import com.nornetor.engine.event.Event;

/** Accepts the input filters that accept the event set here. */

public class EventMatcher extends AcceptAll {
  private Event event;

// --------------------------------------------------------------- Settings

  public void setEvent (Event val) {
    event = val;
  } // setEvent

// ---------------------------------------------------- Extend AcceptAll

  @Override
  public final boolean accepts (Object node) {
    // setEvent must be called first, and every node tested must be an InputFilter or the cast
    // throws ClassCastException.
    return ((InputFilter) node).accepts (event);
  } // accepts

} // EventMatcher
