/*
 * An abstract dropdown control that turns activation of a Tool child into a dispatch.
 * onChildActivated resets the ToolTarget when bits 32 of group 3 are all set, then applyTool reads
 * row, column and tag from the tool's node and passes them to dispatchEvent. dispatchEvent prefers
 * the Acceptor listener and otherwise calls dispatch on the ToolTarget with the first label.
 * Pointer-type events that the superclass left unconsumed are consumed here, so they do not travel
 * further.
 */
package com.nornetor.world.entity.editor;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.world.entity.widget.PanelEntity;
import com.nornetor.engine.event.Event;
import com.nornetor.b.records.Acceptor;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.b.ak.a.screen.DropdownBox;

public abstract class Handler2 extends DropdownBox {
   private ToolTarget layer;
   private int childLimit;
   private String[] labels;
   private Acceptor acceptor;

   protected void applyTool(Tool tool) {
      SceneNode pa = tool.findLayer();
      this.dispatchEvent(this, pa.getRow(), pa.getColumn(), pa.getTag());
   }

   @Override
   public void process(Event event) {
      super.process(event);
      if (!event.consumed && (event.type & 7152) != 0) {
         // Type 16 also cancels the pointer before the event is consumed.
         if (event.type == 16) {
            ((PointerEvent)event).getPointer().cancel();
         }

         event.consume(this);
      }
   }

   protected void dispatchEvent(Object source, int controlIndex, int scrollOffset, Object target) {
      Acceptor lis = this.getListener();
      if (lis != null) {
         lis.accept(source, controlIndex, scrollOffset, target);
      } else {
         this.findLayer().dispatch(controlIndex, scrollOffset, target, this.getChildAt(0));
      }

   }

   @Override
   protected boolean onChildActivated(SceneNode n) {
      boolean used = super.onChildActivated(n);
      if (n instanceof Tool) {
         if (this.hasAllBits(3, 32)) {
            this.layer.reset();
         }

         this.applyTool((Tool)n);
         used = true;
      }

      return used;
   }

   @Override
   public void visit(SceneNode node) {
      super.visit(node);
      node.attach(this);
   }

   protected final ToolTarget findLayer() {
      return this.layer;
   }

   protected final String getChildAt(int i) {
      return this.labels[i];
   }

   protected int refreshChildren() {
      return this.childLimit;
   }

   protected final Acceptor getListener() {
      return this.acceptor;
   }

   @Override
   protected SceneNode createDefaultChild() {
      // The default child is a type-24 PanelEntity given fixed bounds and child mode 16.
      PanelEntity node = (PanelEntity)this.getRootWidget().newObjectOfTypeOnly(24);
      node.setBounds(0, 10.0F, 1, 10.0F);
      node.initChildrenWithMode(16, true);
      return node;
   }

   protected Handler2() {
      super(null, 0, 0);
   }
}
