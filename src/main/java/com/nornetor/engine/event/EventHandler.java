package com.nornetor.engine.event;

/** Receives the events that an EventDispatcher delivers. */

public interface EventHandler {

  void handleEvent (Event event);

} // interface EventHandler
