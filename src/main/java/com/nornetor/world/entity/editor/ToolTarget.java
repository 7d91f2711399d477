package com.nornetor.world.entity.editor;

/**
 * Receives what a Handler2 sends when no listener is set: the tool's origin, its tag and label 0.
 */
public interface ToolTarget {
   void reset();

   void dispatch(int originX, int originY, Object tag, Object label);
}
