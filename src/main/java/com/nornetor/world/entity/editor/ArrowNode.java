/*
 * An editable polyline node with two child groups: child 1 holds DotNode points and child 0 holds
 * line segments between consecutive points. Points are added by setPosition, either from init when
 * there are none or on key 65 from the last pointer position. refreshChildren then grows or
 * shrinks the segment group to Spline.countSegments(point count, visible), and updateChild sets
 * each segment's endpoints from two point translations. When visible is true, the last segment
 * joins the final point back to the first, and onBounds recomputes every segment's endpoints.
 */
package com.nornetor.world.entity.editor;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.engine.event.Event;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.render.anim.BaseRenderContext;
import com.nornetor.drawable.sprite.PolygonShape;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.b.ak.b.event.TypedEvent;
import com.nornetor.b.ak.scene.ViewHelper;
import com.nornetor.ui.screen.ItemMatcher;

public class ArrowNode extends SceneNode implements ItemMatcher {
   /**
    * Static scratch vector shared by every instance, used for the pointer position and for the
    * coordinate conversion.
    */
   private static final Vec3 tint = new Vec3();
   /**
    * Size passed to drawCircle for each new point.
    */
   private float lengthScale = 1.0F;
   private float offsetX;
   private float offsetY;
   /**
    * Chooses between open and closed outlines through countSegments and the wrap-around in
    * updateChild.
    */
   private boolean visible;

   public ArrowNode(ArrowNode other) {
      super(other);
      this.lengthScale = other.lengthScale;
      this.offsetX = other.offsetX;
      this.offsetY = other.offsetY;
      this.visible = other.visible;
   }

   public ArrowNode(BaseRenderContext context, int align, int anchor) {
      super(context, align, anchor);
      this.addFlags(524288);
      this.setBits(2, 128);
      // Exactly two child slots are made here; the rest of the class relies on slot 0 holding
      // segments and slot 1 holding points.
      this.initChildrenWithMode(2, false);
      SceneNode nodes = context.createEntityAt(0, 7, true);
      nodes.addFlags(16);
      nodes.setBits(2, 128);
      this.setChildAt(0, nodes);
      SceneNode lines = context.createEntityAt(0, 8, true);
      lines.addFlags(16);
      lines.setBits(2, 128);
      this.setChildAt(1, lines);
   }

   /**
    * Copies the x and y translation of point index and of the next point onto segment index's
    * corners. For example, when visible is true and countSegments returns 3, segment 2 is the last
    * one and joins point 2 back to point 0.
    */
   private void updateChild(int index) {
      SceneNode spheres = this.getChild(1);
      int last = Spline.countSegments(this.findLayer(), this.visible);
      int nextIndex = this.visible && index == --last ? 0 : index + 1;
      Transform srcT = spheres.getChild(index).getTransform();
      Transform tgtT = spheres.getChild(nextIndex).getTransform();
      PolygonShape lineTip = (PolygonShape)this.getChild(0).getChild(index);
      lineTip.setCorners(srcT.getComponent(0), srcT.getComponent(1), tgtT.getComponent(0), tgtT.getComponent(1));
   }

   /**
    * Creates type-192 line shapes for indices oldSize up to finalSize - 1, then removes any
    * surplus from the end backwards. Segments that already existed keep their endpoints until
    * onBounds runs.
    */
   private void refreshChildren() {
      BaseRenderContext context = (BaseRenderContext)this.pool;
      SceneNode lines = this.getChild(0);
      int layer = this.findLayer();
      int oldSize = lines.getChildCount();
      int finalSize = Spline.countSegments(layer, this.visible);

      SceneNode seg;
      int i;
      for(i = oldSize; i < finalSize; ++i) {
         seg = context.getLineShape(192);
         seg.getOrCreateLayer(5);
         lines.appendChild(seg);
         this.updateChild(i);
      }

      for(i = oldSize - 1; i >= finalSize; --i) {
         lines.removeChildAt(i);
      }

   }

   @Override
   public com.nornetor.b.ak.scene.SceneNode getDefaultLayer() {
      // Layer 2 is reset on every call and the fixed settings are applied again.
      com.nornetor.b.ak.scene.SceneNode layer = this.getOrCreateLayer(2);
      layer.reset();
      layer.setChildMode(2);
      layer.setFlagBits(7167);
      layer.setStateKey(-2147483647);
      return layer;
   }

   @Override
   public int computeIndex(SceneNode targeted, int action) {
      switch(action) {
      case 1:
         ViewHelper.setSelectableAll(this.getChild(1).getChildren(), true);
         break;
      case 2:
         ViewHelper.setSelectableAll(this.getChild(1).getChildren(), false);
      }

      return 1;
   }

   public void setPosition(float x, float y, float z) {
      // The new point of type 119 is made non-skipped unless this node's current layer exists and
      // is skipped. It is then sized, placed at the given local position and appended as the last
      // point, after which the segments are rebuilt.
      DotNode dotNode = (DotNode)this.pool.newObjectOfTypeOnly(119);
      com.nornetor.b.ak.scene.SceneNode layer = this.getCurrentLayer();
      if (layer != null) {
         layer.replaceChild((com.nornetor.b.ak.scene.SceneNode)null);
      }

      if (layer == null || !layer.isSkipped()) {
         dotNode.getCurrentLayer().setSkipped(false);
      }

      dotNode.drawCircle(this.lengthScale);
      Transform dt = dotNode.prepareTransform();
      dt.setTranslation(x, y, z);
      this.getChild(1).appendChild(dotNode);
      this.refreshChildren();
   }

   @Override
   public void process(Event event) {
      super.process(event);
      // Event types in mask 7152 are treated as pointer events, and their position is kept for a
      // later key 65.
      if ((event.type & 7152) != 0) {
         ((PointerEvent)event).getPointer().dispatch(tint);
         this.offsetX = tint.x;
         this.offsetY = tint.y;
      }

      // Keys are handled only while the current layer is skipped and no earlier handler has
      // consumed the event.
      if (!event.consumed && this.getCurrentLayer().isSkipped()) {
         switch(event.type) {
         case 1:
            TypedEvent op = (TypedEvent)event;
            // 'A': add a point at the last pointer position, in local coordinates
            if (op.type == 65) {
               Transform t = this.getWorldTransform();
               // The scratch transform taken with obtain(1) is released with release(1) once the
               // point has been added.
               Transform reverse = t.obtain(1);
               reverse.combineWith(t);
               reverse.negate();
               tint.x = this.offsetX;
               tint.y = this.offsetY;
               tint.z = 0.0F;
               reverse.accumulateInto(tint, 1);
               this.setPosition(tint.x, tint.y, 0.0F);
               t.release(1);
               event.consume(this);
            } else if (op.type == 76) {
               // 'L': toggle the flag and rebuild the segments
               this.setVisibleState(!this.visible);
               this.refreshChildren();
               event.consume(this);
            }
         // Case 1 falls through to default, which does nothing.
         default:
         }
      }
   }

   @Override
   protected void onBounds(AxisBox bound) {
      this.refreshChildren();
      int nn = this.getChild(0).getChildCount();

      for(int i = 0; i < nn; ++i) {
         this.updateChild(i);
      }

   }

   public void setVisibleState(boolean vis) {
      // Only invalidates; the segment count follows the new value at the next refreshChildren or
      // onBounds.
      this.visible = vis;
      this.invalidate();
   }

   @Override
   public boolean accepts(int part) {
      return true;
   }

   /**
    * Returns the number of points, not a layer.
    */
   public final int findLayer() {
      return this.getChild(1).getChildCount();
   }

   @Override
   public Object copy() {
      return new ArrowNode(this);
   }

   @Override
   public void init() {
      // Guarantees at least one point, placed at the origin.
      super.init();
      if (this.findLayer() == 0) {
         this.setPosition(0.0F, 0.0F, 0.0F);
      }

   }
}
