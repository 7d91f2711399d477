/*
 * Holds an array of planes and classifies spheres against them. transform prepares one static
 * DefaultTarget by combining it with the given transform, then negating and finishing it. It then
 * runs each plane through that target with PlaneF.transformPlane. getContainmentType measures each
 * plane's signed distance to the sphere centre and stops at the first plane the sphere lies fully
 * behind.
 */
package com.nornetor.geometry;

import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;

public class PlaneSet extends GeometricShape3D {
	public PlaneF[] planes;

	private final static DefaultTarget sharedTransformer = new DefaultTarget();

	public PlaneSet(int count) {
		planes = new PlaneF[count];
		for (int i = 0; i < count; ++i) planes[i] = new PlaneF();

	}

	PlaneSet(PlaneSet that) {
		planes = new PlaneF[that.planes.length];
		for (int i = 0; i < planes.length; ++i)
			planes[i] = (PlaneF) that.planes[i].copy();
	}

	/**
	 * When the counts match, the existing PlaneF objects are overwritten in place; otherwise a new
	 * array of copies replaces the old one.
	 */
	public void copyFrom(PlaneSet that) {
		if (this.planes.length == that.planes.length) {
			for (int i = 0; i < planes.length; ++i)
				planes[i].set(that.planes[i]);
		} else {
			planes = new PlaneF[that.planes.length];
			for (int i = 0; i < planes.length; ++i)
				planes[i] = (PlaneF) that.planes[i].copy();
		}
	}

	@Override
	public void transform(Transform xform) {
		DefaultTarget invertor = sharedTransformer;
		invertor.combineWith(xform);
		invertor.negate();
		invertor.finish();
		
		for(int i = 0; i < planes.length; ++i) {			
			planes[i].transformPlane(invertor);
		}
	}
	
	@Override
	public void translate(float x, float y, float z) {
		for(int i = 0; i < planes.length; ++i) {			
			planes[i].translate(x, y, z);
		}
	}
	
	// Returns 2 when the sphere is inside all planes, 0 when it is
	// fully outside one of them, 1 when it crosses a plane.
	@Override
	public final int getContainmentType(float x, float y, float z, float radius) {
		// Example: with a plane of normal (0,1,0) and offset 0, a sphere at y = 0.5 with radius 1
		// crosses the plane (1), and one at y = -2 lies outside (0). A distance of exactly -radius
		// counts as outside. An empty plane array returns 2.
		int containment = 2;
		
		for (PlaneF p: planes) {
			float distance =
				 p.normalX * x
				+p.normalY * y 
				+p.normalZ * z + p.offset;
				 
			if (distance <= -radius) {
				containment = 0;
				break;
			}

			else if (distance < radius) containment = 1;
		}

		return containment;
	}

	@Override
	public Object copy() { return new PlaneSet(this); }
}
