/*
 * A VertexBatch whose buffer starts with room for four vertices of four floats each.
 */
package com.nornetor.geometry;

import com.nornetor.render.vecmath.Vec3;

public class QuadBatch extends VertexBatch
{
	private final Vec3 scratchA = new Vec3();
	private final Vec3 scratchB = new Vec3();
	private int lastIndex = -1;
	
	public QuadBatch() { super(4, 4); }
}
