/*
 * A point marker for ArrowNode: a group with one rectangle sprite child set to a fixed ARGB value.
 * computeIndex always returns 1 and accepts is true for every part.
 */
package com.nornetor.world.entity.editor;

import com.nornetor.world.entity.GroupEntity;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.geometry.AxisBox;
import com.nornetor.render.anim.BaseRenderContext;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.ui.screen.ItemMatcher;

public class DotNode extends GroupEntity implements ItemMatcher {
   public DotNode(DotNode other) {
      super(other);
   }

   public DotNode(BaseRenderContext context, int align, int anchor) {
      super(context, align, anchor);
      this.addFlags(524288);
      this.setBits(2, 640);
      this.initChildrenWithMode(1, false);
      com.nornetor.b.ak.scene.SceneNode scene = this.getOrCreateLayer(2);
      scene.setFlagBits(7088);
      TintedSprite singleton = context.createRectShape();
      singleton.setArgb(0, -16776961);
      this.addChild(singleton);
   }

   @Override
   public int computeIndex(SceneNode parent, int mode) {
      return 1;
   }

   /**
    * Sets the root view's bounds to a square of side size centered on the origin; for example, 1
    * gives (-0.5,-0.5) to (0.5,0.5). The pooled box must be recycled after obtain.
    */
   public void drawCircle(float size) {
      SceneNode out = this.getRootView();
      AxisBox c = AxisBox.obtain();
      float half = size / 2.0F;
      c.setFromXY(-half, -half, half, half);
      out.updateBounds(c);
      AxisBox.recycle();
   }

   @Override
   public boolean accepts(int part) {
      return true;
   }

   @Override
   public Object copy() {
      return new DotNode(this);
   }
}
