/*
 * Abstract layer over TransformMatrix adding a helper that resets the transform before passing
 * position, rotation and scale vectors to blendThreeVectors, plus an abstract four-float rotation
 * setter.
 */
package com.nornetor.b.r.transform;

import com.nornetor.render.vecmath.Vec3;

public abstract class TransformStack extends TransformMatrix {
	public TransformStack(TransformStack copyFrom) {
		super(copyFrom);
	}
	
	public TransformStack(int typeBitsIn) {
		super(typeBitsIn);
	}

	public void resetAndApply(Vec3 position, Vec3 rotation, Vec3 scale) {
		reset();
		blendThreeVectors(position, rotation, scale);
	}
	
	public abstract void setRotationAll(float angle, float vx, float vy, float vz);
}
