/*
 * Abstract selectable control whose subclasses supply findLayer, the node from which
 * Handler2.applyTool reads row, column and tag.
 */
package com.nornetor.world.entity.editor;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.ak.a.screen.SelectableControl;

public abstract class Tool extends SelectableControl {
   protected Tool() {
      super(null, 0, 0);
   }

   public abstract SceneNode findLayer();
}
