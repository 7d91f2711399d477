/*
 * Applies one scale factor to all three axes plus Translation's offsets, with no rotation. Setters
 * record bit 1 for offset changes and bit 2 for scale changes, and setSRT merges only those two
 * bits, so this class never sets bit 4. The point routines compute the factor times each
 * coordinate plus the matching offset, and getWeight and getSecondaryWeight both report the factor
 * itself.
 */
package com.nornetor.b.r.transform;

import com.nornetor.math.MathUtils;
import com.nornetor.render.vecmath.Vec3;

public class TransformUniformScale extends Translation {
	public float scale;
	
	public TransformUniformScale(TransformUniformScale copyFrom) {
		super(copyFrom);
		scale = 1.0f;
		scale = copyFrom.scale;
	}
	
	public TransformUniformScale() {
		super(2);
		scale = 1.0f;
	}
	
	@Override
	public final int fetch(Vec3 scale, float[] rot, Vec3 transl) {
		scale.x = this.scale;
		scale.y = this.scale;
		scale.z = this.scale;
		// Rotation is always reported as the four floats of MathUtils.identityQuat, so rot must
		// hold at least four.
		System.arraycopy(MathUtils.identityQuat, 0, rot, 0, 4);
		transl.x = this.offsetX;
		transl.y = this.offsetY;
		transl.z = this.offsetZ;
		return 2;
	}
	
	@Override
	public final void setUniformScale(float scale) {
		this.scale = scale;
		this.dirtyFlags |= 2;
	}

	@Override
	public void setSRT(float scaleX, float scaleY, float scaleZ, float[] rotation, int rotationType,
			float offsetX, float offsetY, float offsetZ, int flags) {
		// Only scaleX reaches the factor; scaleY, scaleZ and the rotation arguments are ignored.
		scaleBy(scaleX, scaleY, scaleZ);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		dirtyFlags |= flags & 3;
	}

	@Override
	public final void addComponents(int space, float x, float y, float z) {
		// Space 0 scales the delta by the factor, so scale 2 and delta (1,0,0) move offsetX by 2;
		// other spaces add the delta raw.
		if (space == 0) {
			offsetX += scale * x;
			offsetY += scale * y;
			offsetZ += scale * z;
		} else {
			offsetX += x;
			offsetY += y;
			offsetZ += z;
		}
		dirtyFlags |= 1;
	}

	@Override
	protected void copyFrom(Transform other) {
		// The cast requires other to be a TransformUniformScale.
		copyFrom((TransformUniformScale) other);
	}
	
	protected void copyFrom(TransformUniformScale other) {
		super.copyFrom(other);
		scale = other.scale;
	}
	
	@Override
	public final void accumulateInto(Vec3 target, int mode) {
		if (mode == 1) {
			// Only mode 1 changes target, through Vec3.mulAdd with the factor and the offsets.
			target.mulAdd(scale, offsetX, offsetY, offsetZ);
		}
	}
	
	@Override
	public final void writeMatrix(float[] dest, int mode) {
		// Mode 0 puts the scale on the diagonal and the raw offset in column 3. Other modes put the scale on
		// the diagonal and the raw offset in row 3. For example, scale 2 and offset (1,0,0) give
		// dest[0]=2 with dest[3]=1 in mode 0, and otherwise dest[0]=2 with dest[12]=1.
		if (mode == 0) {
			dest[0] = scale;
			dest[1] = 0;
			dest[2] = 0;
			dest[4] = 0;
			dest[5] = scale;
			dest[6] = 0;
			dest[8] = 0;
			dest[9] = 0;
			dest[10] = scale;
			dest[3] = offsetX;
			dest[7] = offsetY;
			dest[11] = offsetZ;
			dest[12] = 0;
			dest[13] = 0;
			dest[14] = 0;
			dest[15] = 1.0f;
			return;
		}
		dest[0] = scale;
		dest[1] = 0;
		dest[2] = 0;
		dest[4] = 0;
		dest[5] = scale;
		dest[6] = 0;
		dest[8] = 0;
		dest[9] = 0;
		dest[10] = scale;
		dest[3] = 0;
		dest[7] = 0;
		dest[11] = 0;
		dest[12] = offsetX;
		dest[13] = offsetY;
		dest[14] = offsetZ;
		dest[15] = 1.0f;
	}
	
	@Override
	public final void transformFloats(float[] dest, int start, int stride,
			int stepOverStride) {
		// Runs only when the fourth float of the first vertex is nonzero, and stepOverStride ends
		// up as the distance between vertex starts. Scale 2 and offset (1,0,0) turn (3,4,5) into
		// (7,8,10).
		if (dest[start + 3] != 0) {
			stepOverStride = stepOverStride - 4 + 2;
			int i = 0;
			while (i < stride) {
				dest[start] = (scale * dest[start]) + offsetX;
				int start2 = start + 1;
				dest[start2] = (scale * dest[start2]) + offsetY;
				start = start2 + 1;
				dest[start] = (scale * dest[start]) + offsetZ;
				i++;
				start += stepOverStride;
			}
		}
	}
	
	@Override
	public final void transformFloatsStrided(float[] dest, int start, int stride, int interleave,
			int stepOverStride) {
		// Only interleave 1 is handled, for x,y pairs spaced stepOverStride apart; z is not
		// touched.
		if (interleave == 1) {
			stepOverStride = stepOverStride - 2 + 1;
			int i = 0;
			while (i < stride) {
				dest[start] = (scale * dest[start]) + offsetX;
				int start2 = start + 1;
				dest[start2] = (scale * dest[start2]) + offsetY;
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
		// Only scaleX is kept; the other two arguments are ignored.
		scale = scaleX;
		this.dirtyFlags |= 2;
	}
	
	@Override
	public final void scaleComponents(int space, float x, float y, float z) {
		// Space 1 multiplies each offset by its own factor, while the scale itself takes only x.
		if (space == 1) {
			this.offsetX *= x;
			this.offsetY *= y;
			this.offsetZ *= z;
		}
		scale *= x; // this is actually uniform between the axes
		dirtyFlags |= 2;
	}
	
	@Override
	public final void transformBatch(float[] dest, int start, int numVerts,
			int vertWidth, int stride) {
		// Only vertWidth 1 is handled, and after the adjustment stride is the spacing between
		// vertex starts.
		if (vertWidth == 1) {
			stride = stride - 3 + 1;
			for (int i = 0; i < numVerts; i++) {
				dest[start] = (scale * dest[start]) + offsetX;
				int start2 = start + 1;
				dest[start2] = (scale * dest[start2]) + offsetY;
				start = start2 + 1;
				dest[start] = (scale * dest[start]) + offsetZ;
				start += stride;
			}
		}
	}
	
	@Override
	public float getScale(int axis) {
		return scale;
	}
	
	@Override
	public void fillDefaultVector(Vec3 target) {
		target.setAll(scale);
	}
	
	@Override
	public final void reset() {
		super.reset();
		scale = 1.0f;
	}
	
	@Override
	public final void onPrepare() {
		scale = 1.0f;
		dirtyFlags &= ~2;
	}
	
	@Override
	public final float getWeight() {
		// Both weights return the raw factor, including values below 1.
		return scale;
	}
	
	@Override
	public final float getSecondaryWeight() {
		return scale;
	}

	@Override
	public Object copy() {
		return new TransformUniformScale(this);
	}
}
