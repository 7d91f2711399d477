package com.nornetor.engine.ui.input;

import java.util.Enumeration;

/** Enumerates the pointers that have a tag and whose latest event is not
an up. reset() must be called before each pass. */

class PointerEnumerator implements Enumeration {
  private int index;
  final InputManager owner;

  PointerEnumerator (InputManager mgr) {
    owner = mgr;
  } // ctor

  void reset() {
    // Must be called before each pass; enumeratePointers does so.
    index = InputManager.findPointerFrom (owner, 0);
  } // reset

// ------------------------------------------------------- Implement Enumeration

  @Override
  public final boolean hasMoreElements() {
    // index is -1 once no active pointer remains.
    return (index >= 0) && (index < InputManager.getPointers (owner).length);
  } // hasMoreElements

  @Override
  public final Object nextElement() {
    Pointer pe = (InputManager.getPointers (owner) [index]);
    // The next index is found before returning, so a pointer that changes after this call is
    // judged on the next pass.
    index = InputManager.findPointerFrom (owner, index + 1);
    return pe;
  } // nextElement

} // PointerEnumerator
