/*
 * Abstract scene node driven by two Scroller handles. process flings handle 0 along X and handle 1
 * along Y for pointer events of type 128. drawHandles adds each handle's position to the start or
 * end offset and passes the pair to drawSegment. Slots 0 and 1 must be filled through setHandle
 * before events or depth advances arrive; createHandle returns a SteppedScroller when the row is
 * 1.
 */
package com.nornetor.ui.screen;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.engine.event.Event;
import com.nornetor.render.anim.Scroller;
import com.nornetor.render.anim.SteppedScroller;
import com.nornetor.geometry.AxisBox;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;

public abstract class RangeSlider extends SceneNode {

	private float startOffset;
	private float endOffset;
	private Scroller[] handles = new Scroller[3];
	private int lastEventType = 0;
	private float length;

	public RangeSlider(WidgetScreen town, int type, int flags) {
		super(town, type, flags);
		// Length scales with the screen; for example, a uniform scale of 2 gives 2000.
		this.length = town.getUniformScale() * 1000.0f;
		com.nornetor.b.ak.scene.SceneNode effect = this.getLayer();
		effect.setFlagBits(7152);
	}

	protected void setStartOffset(float startOffset) {
		this.startOffset = startOffset;
	}

	@Override
	protected void advanceDepth(int count) {
		super.advanceDepth(count);
		AxisBox bounds = this.getBounds();
		// Because force is false here, it redraws only when a handle reports a range.
		this.drawHandles(bounds, false);
	}

	protected void setHandle(int index, Scroller handle) {
		this.handles[index] = handle;
	}

	@Override
	public void process(Event event) {
		if (event.type == 128) {
			Pointer pointer = ((PointerEvent) event).getPointer();
			for (int i = 0; i < 2; i++) {
				Scroller handle = this.getHandle(i);
				if (i == 0) {
					handle.fling(pointer.getX(), pointer.getX(1),
							pointer.getVelocity(i));
				} else {
					handle.fling(pointer.getY(), pointer.getY(1),
							pointer.getVelocity(i));
				}
			}
		}
		// Every event is consumed and its type stored, whatever the type.
		event.consume(this);
		this.lastEventType = event.type;
	}

	protected abstract void drawSegment(AxisBox bounds, float startPos,
			float endPos);

	protected void drawHandles(AxisBox bounds, boolean force) {
		Scroller handle0 = this.getHandle(0);
		Scroller handle1 = this.getHandle(1);
		// For example, startOffset 10 with handle 0 at position 5 gives startPos 15.
		if (force || handle0.hasRange() || handle1.hasRange()) {
			float startPos = this.startOffset + handle0.getPosition();
			float endPos = this.endOffset + handle1.getPosition();
			this.drawSegment(bounds, startPos, endPos);
		}
	}

	public abstract boolean acceptsChild(SceneNode child);

	protected void setEndOffset(float endOffset) {
		this.endOffset = endOffset;
	}

	public final Scroller getHandle(int finger) {
		return this.handles[finger];
	}

	public abstract SceneNode getContent();

	protected Scroller createHandle() {
		return this.getRow() == 1 ? new SteppedScroller() : new Scroller();
	}

	public final float getLength() {
		return this.length;
	}
}
