/*
 * Abstract Effect base that passes its constructor arguments straight to Effect and leaves
 * resolveValue to subclasses.
 */
package com.nornetor.b.o.d.base;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.sprite.appearance.Effect;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.b.resource.ResourceBank;

public abstract class RenderBase extends Effect {
	private static RenderBase instance;

	protected RenderBase(ResourceBank files, BitmapFontLoader font, GeometryFactory factory, int[][] queues) {
		super(files, font, factory, queues);
		// Every construction overwrites this static field, so it always refers to the most
		// recently built instance.
		instance = this;
	}

	public abstract int resolveValue(int targetId);

}
