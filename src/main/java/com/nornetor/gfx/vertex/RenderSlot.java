/*
 * Reusable slot that pairs a fixed index and transform buffer with an optional Light target and a
 * dirty flag; clear returns it to the empty state.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;

public class RenderSlot {
	public RenderSlot(int index) {
		this.index = index;
		this.buffer = new DefaultTarget();
		clear();
	}

	public void clear() {
		this.dirty = false;
		this.target = null;
		// The buffer is reset only when it is not already clean.
		if (!buffer.isClean())
			buffer.reset();
	}

	public final int index;
	public final Transform buffer;

	public Light target;
	public boolean dirty;
}
