package com.nornetor.geometry;

/** A view-frustum (culling) volume represented using six planes.
	Each plane holds a normal direction (x, y, z)
   and an offset from the origin (w). */
public class Frustum extends PlaneSet {
	/**
	 * All six planes start default-constructed, so set them before culling against this volume.
	 */
	public Frustum() {
		super(6);
	}
	
	Frustum(Frustum that) {
		super(that);
	}

	@Override
	public Object copy() {
		return new Frustum(this);
	}
}
