package com.nornetor.engine.ui.input;

import com.nornetor.engine.event.Event;

/** Receives the events that the InputManager dispatches and accepts. */

public interface InputFilter {

  void process (Event toProcess);
  /**
   * InputManager calls process only after accepts has returned true for the same event.
   */
  boolean accepts (Event toTest);

} // interface InputFilter
