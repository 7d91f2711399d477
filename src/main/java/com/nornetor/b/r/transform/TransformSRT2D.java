/*
 * Two-dimensional transform built on Translation's offsets: separate x and y scales plus one angle
 * about the z axis, with dirty bits 1, 2 and 4 marking offset, scale and angle changes.
 * writeMatrix and getVectorInto use the angle, while the point routines and accumulateInto only
 * scale x and y and add the offsets. obtain and release share a static pool of 16 instances
 * through one index, so their calls must pair up in last-in, first-out order.
 */
package com.nornetor.b.r.transform;

import com.nornetor.log.Log2;
import com.nornetor.render.vecmath.Vec3;

public class TransformSRT2D extends Translation {
	/**
	 * Next free slot in pool2. obtain increments it and release decrements it, so more than 16
	 * outstanding obtains, or a release with none outstanding, leaves the array's index range.
	 */
	private static int poolIndex2 = 0;	
	private static final Transform[] pool2 = new Transform[16];
	
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float angle = 0.0f;
	
	public TransformSRT2D(TransformSRT2D copyFrom) {
		super(copyFrom);
		scaleX = copyFrom.scaleX;
		scaleY = copyFrom.scaleY;
		angle = copyFrom.angle;
	}
	
	public TransformSRT2D() {
		super(6);
	}

	@Override
	public final int fetch(Vec3 scale, float[] rot, Vec3 transl) {
		scale.x = scaleX;
		scale.y = scaleY;
		scale.z = 1.0f;
		// rot receives the angle at index 0 and then 0, 0 and 1, through the overridden
		// loadIdentity.
		loadIdentity(rot);
		transl.x = this.offsetX;
		transl.y = this.offsetY;
		transl.z = this.offsetZ;
		return 2;
	}
	
	@Override
	public final void setUniformScale(float scale) {
		scaleX = scaleY = scale;
		dirtyFlags |= 2;
	}

	// Only rotations about the z axis are kept; the sign of the z axis sets the direction.
	@Override
	public void setHomogeneous(float angle, float axisX, float axisY, float axisZ) {
		if (axisX == 0 && axisY == 0) {
			// For example, angle 0.5 with axis (0,0,-1) stores -0.5; an axis of (0,0,0) keeps the
			// angle as given.
			if (axisZ < 0) {
				this.angle = -angle;
			} else {
				this.angle = angle;
			}
			dirtyFlags |= 4;
		}
	}

	@Override
	public void setSRT(float scaleX, float scaleY, float scaleZ, float[] rotation, int rotationType,
			float offsetX, float offsetY, float offsetZ, int flags) {
		scaleBy(scaleX, scaleY, scaleZ);
		// Any rotation type other than 2 is logged and leaves the stored angle unchanged; scaleZ
		// is dropped by scaleBy.
		if (rotationType == 2) {
			setHomogeneous(rotation[0], rotation[1], rotation[2], rotation[3]);
		} else {
			Log2.logMessage("Tfm3T2SR", "setSRT", new StringBuffer("Rotation type unsupported: ").append(rotationType).toString());
		}
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		dirtyFlags |= flags & 7;
	}

	@Override
	protected void copyFrom(Transform other) {
		// The cast requires other to be a TransformSRT2D.
		copyFrom((TransformSRT2D) other);
	}
	
	protected void copyFrom(TransformSRT2D other) {
		super.copyFrom(other);
		scaleX = other.scaleX;
		scaleY = other.scaleY;
		angle = other.angle;
	}
	
	@Override
	public final void accumulateInto(Vec3 target, int mode) {
		// Only mode 1 changes target, and the angle is not applied: z receives only the offset.
		if (mode == 1) {
			target.x = (target.x * scaleX) + offsetX;
			target.y = (target.y * scaleY) + offsetY;
			target.z += offsetZ;
		}
	}
	
	@Override
	public void loadIdentity(float[] dest) {
		dest[0] = this.angle;
		dest[1] = 0;
		dest[2] = 0;
		dest[3] = 1.0f;
	}
	
	@Override
	public final void writeMatrix(float[] dest, int mode) {
		float cosV = (float) Math.cos((double) angle);
		float sinV = (float) Math.sin((double) angle);
		// Mode 0 fills a 4x4 array with the scale-rotation block at indices 0, 1, 4 and 5 and the
		// offsets at 3, 7 and 11. Angle 0, scale (2,3) and offset (1,2,0) give dest[0]=2,
		// dest[5]=3, dest[3]=1 and dest[7]=2. Other modes only log and leave dest as it was.
		if (mode == 0) {
			dest[0] = scaleX * cosV;
			dest[1] = scaleY * -sinV;
			dest[2] = 0;
			dest[4] = scaleX * sinV;
			dest[5] = scaleY * cosV;
			dest[6] = 0;
			dest[8] = 0;
			dest[9] = 0;
			dest[10] = 1;
			dest[3] = offsetX;
			dest[7] = offsetY;
			dest[11] = offsetZ;
			dest[12] = 0;
			dest[13] = 0;
			dest[14] = 0;
			dest[15] = 1;
		} else {
			Log2.unimplemented("Tfm3T2SR", "getTransformMatrix");
		}
	}

	@Override
	public final void transformFloats(float[] dest, int start, int stride, int stepOverStride) {
		// Runs only when the fourth float of the first vertex is nonzero. The adjustment makes
		// stepOverStride the full distance between vertex starts: with 4, vertices begin at start,
		// start+4 and start+8, and each gets x and y scaled plus offset, while z gets only its
		// offset.
		if (dest[start + 3] != 0) {
			stepOverStride = stepOverStride - 4 + 2;
			int i = 0;
			while (i < stride) {
				dest[start] = (scaleX * dest[start]) + offsetX;
				int start2 = start + 1;
				dest[start2] = (scaleY * dest[start2]) + offsetY;
				start = start2 + 1;
				dest[start] = dest[start] + offsetZ;
				i++;
				start += stepOverStride;
			}
		}
	}
	
	@Override
	public final void transformFloatsStrided(float[] dest, int start, int stride, int interleave,
			int stepOverStride) {
		// Only interleave 1 is handled. Values are x,y pairs and stepOverStride again spans a
		// whole vertex, so a value of 2 processes consecutive pairs.
		if (interleave == 1) {
			stepOverStride = stepOverStride - 2 + 1;
			int i = 0;
			while (i < stride) {
				dest[start] = (scaleX * dest[start]) + offsetX;
				int start2 = start + 1;
				dest[start2] = (scaleY * dest[start2]) + offsetY;
				i++;
				start = start2 + stepOverStride;
			}
		}
	}
	
	@Override
	public int getKind() {
		return 1;
	}
	
	@Override
	public final void scaleBy(float scaleX, float scaleY, float scaleZ) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		dirtyFlags |= 2;
	}
	
	@Override
	public void scaleComponent(int axis, float scale) {
		dirtyFlags |= 2;
		// Axis 2 only marks the scale bit; axis 0 and any unknown axis write x.
		switch (axis) {
			case 0:
			default:
				this.scaleX = scale;
				return;
			case 1:
				this.scaleY = scale;
				return;
			case 2:
				return;
		}
	}
	
	@Override
	public final void scaleComponents(int space, float x, float y, float z) {
		// Space 1 scales the offsets too, including offsetZ, even though there is no z scale.
		if (space == 1) {
			this.offsetX *= x;
			this.offsetY *= y;
			this.offsetZ *= z;
		}
		this.scaleX *= x;
		this.scaleY *= y;
		dirtyFlags |= 2;
	}
	
	@Override
	public final void transformBatch(float[] dest, int start,
			int numVerts, int vertWidth, int stride) {
		// Only vertWidth 1 is handled. After the adjustment, stride is the distance between vertex
		// starts, and z gets only the offset.
		if (vertWidth == 1) {
			stride = stride - 3 + 1;
			for (int i = 0; i < numVerts; i++) {
				dest[start] = (scaleX * dest[start]) + offsetX;
				int start2 = start + 1;
				dest[start2] = (scaleY * dest[start2]) + offsetY;
				start = start2 + 1;
				dest[start] = dest[start] + offsetZ;
				start += stride;
			}
		}
	}
	
	@Override
	public float getScale(int axis) {
		switch (axis) {
			case 0:
				return scaleX;
			case 1:
				return scaleY;
			default:
				return 1.0f;
		}
	}
	
	@Override
	public void setComponentValue(int index, float val) {
		angle = val;
		// index is ignored; a zero angle clears bit 4 so that getVectorInto skips the rotation.
		if (val == 0) {
			dirtyFlags &= ~4;
		} else {
			dirtyFlags |= 4;
		}
	}
	
	@Override
	public void fillDefaultVector(Vec3 target) {
		target.x = scaleX;
		target.y = scaleY;
		target.z = 1.0f;
	}
	
	@Override
	public float getOffset(int index) {
		return index == 2 ? angle : 0.0f;
	}
	
	@Override
	public final void getVectorInto(Vec3 target) {
		// Chooses by the dirty bits, not the values. With bit 4, x and y are mixed through the
		// absolute values of the scale-rotation entries; for example, angle 0 and scale (2,3) turn
		// (1,1) into (2,3). With only bit 2 they are simply scaled, otherwise target is left as
		// is, and z is never touched.
		if ((dirtyFlags & 4) != 0) {
			float cosV = (float) Math.cos((double) angle);
			float sinV = (float) Math.sin((double) angle);
			float origX = target.x;
			target.x = (Math.abs(scaleX * cosV) * origX) + (Math.abs(scaleY * -sinV) * target.y);
			target.y = (Math.abs(scaleX * sinV) * origX) + (Math.abs(scaleY * cosV) * target.y);
		} else if ((dirtyFlags & 2) != 0) {
			target.x *= scaleX;
			target.y *= scaleY;
		}
	}
	
	@Override
	public void setComponents(int space, float avx, float avy, float avz, float speed) {
		// Only a pure x component changes the angle; a negative speed subtracts it instead of
		// adding it.
		if (avx != 0 && avy == 0 && avz == 0) {
			if (speed < 0) {
				angle -= avx;
			} else {
				angle += avx;
			}
			dirtyFlags |= 4;
		}
	}
	
	@Override
	public Transform obtain(int slot) {
		// Each slot's instance is created on first use and reused afterwards, so returned objects
		// are shared between callers.
		if (pool2[poolIndex2] == null) {
			pool2[poolIndex2] = new TransformSRT2D();
		}
		return pool2[poolIndex2++];
	}
	
	@Override
	public final void reset() {
		super.reset();
		scaleX = 1.0f;
		scaleY = 1.0f;
		angle = 0.0f;
	}
	
	@Override
	public void release(int slots) {
		poolIndex2--;
	}
	
	@Override
	public final void onPrepare() {
		scaleX = scaleY = 1.0f;
		dirtyFlags &= ~2;
	}
	
	@Override
	public final float getWeight() {
		// Equal scales other than 1 also give Float.MAX_VALUE; for example, (2,2) does.
		if (scaleX == 1.0f && scaleY == 1.0f) {
			return 1.0f;
		}
		return Float.MAX_VALUE;
	}
	
	@Override
	public final float getSecondaryWeight() {
		// Never below 1, since the missing z scale counts as 1.
		return Math.max(1.0f, Math.max(scaleX, scaleY));
	}

	@Override
	public void addComponents(int space, float x, float y, float z) {
		// Space 0 scales the x and y delta by the current scales; z is added as given in both
		// spaces.
		if (space == 0) {
			offsetX += scaleX * x;
			offsetY += scaleY * y;
			offsetZ += z;
		} else {
			offsetX += x;
			offsetY += y;
			offsetZ += z;
		}
		dirtyFlags |= 1;
	}

	@Override
	public Object copy() {
		return new TransformSRT2D(this);
	}
}
