/*
 * Stores a plane as a normal and an offset and moves it through a transform. transformPlane copies
 * the four values into a static scratch array, passes that array to Transform.transformFloats, and
 * reads the four results back, so the offset is transformed together with the normal. The generic
 * transform and translate overrides throw IllegalStateException.
 */
package com.nornetor.geometry;

import com.nornetor.b.r.transform.Transform;

/** Plane defined by a normal direction and an offset: points p on the
    plane satisfy normal . p + offset = 0. */
public class PlaneF extends GeometricShape3D {
	/**
	 * Shared by every plane; it holds values only during a transformPlane call.
	 */
	private static final float[] scratch = new float[4];

	public float normalX, normalY, normalZ;
	public float offset;
	
	public PlaneF() {}

	PlaneF(PlaneF that) {
		this.normalX = that.normalX;
		this.normalY = that.normalY;
		this.normalZ = that.normalZ;
		
		this.offset = that.offset;
	}

	public void set(float normX, float normY, float normZ, float offset) {
		this.normalX = normX;
		this.normalY = normY;
		this.normalZ = normZ;
				
		this.offset = offset;
	}

	public void set(PlaneF plane) {
		this.normalX = plane.normalX;
		this.normalY = plane.normalY;
		this.normalZ = plane.normalZ;
				
		this.offset = plane.offset;
	}

	@Override
	public void transform(Transform xform) {
		throw new IllegalStateException("PlaneF.transform()" 
			+ ": Unimplemented functionality!");
	}
	
	@Override
	public void translate(float x, float y, float z) {
		throw new IllegalStateException("PlaneF.translate()" 
			+ ": Unimplemented functionality!");
	}
	
	public void transformPlane(Transform xform) {
		scratch[0] = this.normalX;
		scratch[1] = this.normalY;
		scratch[2] = this.normalZ;
		
		// W holds the plane's offset
		scratch[3] = this.offset;

		// The transform rewrites scratch in place, and the new values are read back from the same
		// four slots.
		xform.transformFloats(scratch, 0, 1, 4);
		
		this.normalX = scratch[0];
		this.normalY = scratch[1];
		this.normalZ = scratch[2];

		this.offset = scratch[3];
	}
	
	@Override
	public Object copy() { return new PlaneF(this); }
}
