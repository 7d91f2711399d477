/*
 * Geometry factory that creates one ColorState and one Stroke in an instance initializer. That
 * initializer runs after the GeometryFactory constructor, and every get call returns the same two
 * instances.
 */
package com.nornetor.sprite.appearance;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.b.resource.ResourceBank;

public abstract class StateFactory extends GeometryFactory {
	protected final ColorState colorState;
	protected final Stroke strokeState;
	{
		colorState = (ColorState) newObjectOfTypeOnly(ColorState.CODE_COLOR_STATE);
		strokeState = (Stroke) newObjectOfTypeOnly(Stroke.CODE_STROKE);
	}

	protected StateFactory(ResourceBank rb) {
		super(rb);
	}

	public final ColorState getColorState() {
		return colorState;
	}

	public final Stroke getStrokeState() {
		return strokeState;
	}
}
