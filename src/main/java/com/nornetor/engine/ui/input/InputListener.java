package com.nornetor.engine.ui.input;

import com.nornetor.engine.event.Event;
import com.nornetor.b.ak.scene.SceneNode;

/** Receives an event together with a scene node. */

public interface InputListener {
  /**
   * object is the scene node the event is delivered with.
   */
  void onEvent (Event qe, SceneNode object);
} // InputListener
