/*
 * Base for 2D shapes that report an area and remap another shape between rectangles.
 */
package com.nornetor.geometry;

import com.nornetor.render.vecmath.Vec3;

public abstract class Shape2D extends GeometricShape
{	private final static Vec3 scratchVector = new Vec3();

	public abstract float area();

	public abstract void transformBetween
		(Shape2D target, Rect2 oldRect, Rect2 newRect);
}
