package com.nornetor.engine.ui.input;

import com.nornetor.engine.event.QueuedEvent;
import com.nornetor.engine.ui.scene.SceneNode;

/** Receives an event together with a scene node. */

public interface InputListener {
  /**
   * object is the scene node the event is delivered with.
   */
  void onEvent (QueuedEvent qe, SceneNode object);
} // InputListener
