/*
 * Base for 3D shapes that classify a sphere against themselves; the default classification throws
 * IllegalStateException.
 */
package com.nornetor.geometry;

public abstract class GeometricShape3D extends GeometricShape
{
	public int getContainmentType(float x, float y, float z, float radius) {
		throw new IllegalStateException
			("GeometricShape3D.getContainmentType()" 
			+ ": Unimplemented functionality!");
	}
}
