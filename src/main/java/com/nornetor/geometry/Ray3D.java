/*
 * Holds a ray as a position and a direction and moves it between coordinate spaces. transform
 * passes the position to Transform.accumulateInto with a last argument of 1 and the direction with
 * 0, both through one static scratch vector. transformInverse undoes a uniform-scale transform: it
 * subtracts the transform's vector from the position and divides both position and direction by
 * its weight.
 */
package com.nornetor.geometry;

import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformUniformScale;
import com.nornetor.render.vecmath.Vec3;

public class Ray3D
{	public float posX, posY, posZ;
	public float dirX, dirY, dirZ;
	
	private static final Vec3 scratch = new Vec3();
	
	public void set(float posX, float posY, float posZ, 
		float dirX, float dirY, float dirZ)
	{	this.posX = posX; this.posY = posY; this.posZ = posZ;
		this.dirX = dirX; this.dirY = dirY; this.dirZ = dirZ;
	}
	
	public void set(Ray3D that)
	{	this.posX = that.posX; 
		this.posY = that.posY; this.posZ = that.posZ;
		this.dirX = that.dirX; 
		this.dirY = that.dirY; this.dirZ = that.dirZ;
	}
	
	public void transform(Transform xform) 
		{ transformPosition(xform); transformDirection(xform); }
	
	public void transformInverse(TransformUniformScale xform)
	{	float weight = 1f / xform.getWeight();
		xform.getVector(scratch);
		
		// Example: weight 2, vector (1,0,0) and position (5,0,0) give position (2,0,0). The
		// direction is only scaled, because translation does not move a direction.
		this.posX = (this.posX - scratch.x) * weight;
		this.posY = (this.posY - scratch.y) * weight;
		this.posZ = (this.posZ - scratch.z) * weight;
		
		this.dirX = this.dirX * weight;
		this.dirY = this.dirY * weight;
		this.dirZ = this.dirZ * weight;
	}
	
	public final void getPosition(Vec3 destination) 
		{ destination.setValues(posX, posY, posZ); }

	public void getPointAt(Vec3 destination, float distance) {
		destination.x = posX + dirX * distance;
		destination.y = posY + dirY * distance;
		destination.z = posZ + dirZ * distance;
	}
	
	public final void getDirection(Vec3 destination) 
		{ destination.setValues(dirX, dirY, dirZ); }
	
	public final float getNormalizedDirection(Vec3 destination) {
		float length = dirX * dirX + dirY * dirY + dirZ * dirZ;
		// A direction within 1e-6 of unit squared length is copied as it is. Otherwise it is
		// divided by its length, and a zero direction gives an infinite factor and NaN components.
		if (Math.abs(length - 1f) < 0.000001f)
			destination.setValues(dirX, dirY, dirZ);
		else {
			length = (float) Math.sqrt(length);
			float c = 1f / length;
			destination.setValues(dirX * c, dirY * c, dirZ * c);
		}
		// Returns the squared length in the first branch and the real length in the second; these
		// agree to within the tolerance.
		return length;
	}
	
	public void transformPosition(Transform xform) {
		this.scratch.setValues(this.posX, this.posY, this.posZ);
		xform.accumulateInto(this.scratch, 1);
		this.posX = scratch.x;
		this.posY = scratch.y;
		this.posZ = scratch.z;
	}

	public void transformDirection(Transform xform) {
		this.scratch.setValues(this.dirX, this.dirY, this.dirZ);
		xform.accumulateInto(this.scratch, 0);
		this.dirX = scratch.x;
		this.dirY = scratch.y;
		this.dirZ = scratch.z;
	} 
}
