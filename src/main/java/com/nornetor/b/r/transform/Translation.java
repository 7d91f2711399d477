/*
 * Transform that carries only a translation offset, with fetch reporting unit scale and identity
 * rotation. Writes to the offset set dirty bit 1; zero clears only that bit, while reset clears
 * every flag. Matrix output and the batch methods apply the offset to float arrays in fixed
 * strides. A static pool of 16 instances, shared by every Translation, backs obtain and release.
 */
package com.nornetor.b.r.transform;

import com.nornetor.math.MathUtils;
import com.nornetor.render.vecmath.Vec3;

public class Translation extends UnitScaleTransform {
	private static int poolIndex = 0;
	/**
	 * Used as a stack: obtain hands out slot poolIndex and advances it, and release steps back.
	 * Calls must be balanced with at most 16 outstanding, or poolIndex leaves the array's range.
	 */
	private static final Transform pool[];
	public float offsetX;
	public float offsetY;
	public float offsetZ;
	
	static {
		pool = new Transform[16];
	}

	public Translation() {
		this(1);
	}
	protected Translation(int type) {
		// Bit 1 is always added, so the default constructor's 1 stays 1.
		super(type | 1);
	}
	public Translation(Translation src) {
		super(src);
		offsetX = src.offsetX;
		offsetY = src.offsetY;
		offsetZ = src.offsetZ;
	}

	@Override
	public int fetch(Vec3 scale, float s[], Vec3 t) {
		scale.x = 1;
		scale.y = 1;
		scale.z = 1;
		System.arraycopy(MathUtils.identityQuat, 0, s, 0, 4);
		t.x = offsetX;
		t.y = offsetY;
		t.z = offsetZ;
		// Through Transform.loadFrom and combineWith, this 2 reaches setSRT as its qOffset
		// argument.
		return 2;
	}
	@Override
	public final void setTranslation(float x, float y, float z) {
		offsetX = x;
		offsetY = y;
		offsetZ = z;
		dirtyFlags |= 1;
	}
	@Override
	public void setSRT(float x, float y, float z, float s[], int qOffset, float dx, float dy, float dz, int dirtyFlags) {
		offsetX = dx;
		offsetY = dy;
		offsetZ = dz;
		this.dirtyFlags |= dirtyFlags & 1;
	}
	@Override
	public final void setComponent(int index, float value) {
		dirtyFlags |= 1;
		// Index 1 is y, 2 is z, and any other index, negative ones included, is x.
		switch(index) {
		case 1:
			offsetY = value;
			break;
		case 2:
			offsetZ = value;
			break;
		default:
			offsetX = value;
		}
	}
	@Override
	public void addComponents(int index, float x, float y, float z) {
		offsetX += x;
		offsetY += y;
		offsetZ += z;
		dirtyFlags |= 1;
	}
	@Override
	protected void copyFrom(Transform src) {
		// A non-Translation source throws ClassCastException; combineWith calls this only when
		// typeBits match.
		Translation t = (Translation) src;
		offsetX = t.offsetX;
		offsetY = t.offsetY;
		offsetZ = t.offsetZ;
		dirtyFlags = src.dirtyFlags;
	}
	protected void copyFromTranslation(Translation src) {
		offsetX = src.offsetX;
		offsetY = src.offsetY;
		offsetZ = src.offsetZ;
		dirtyFlags = src.dirtyFlags;
	}
	@Override
	public void accumulateInto(Vec3 v, int type) {
		// Only type 1 adds the offset; other types leave v unchanged.
		switch(type) {
		case 1:
			v.x += offsetX;
			v.y += offsetY;
			v.z += offsetZ;
		}
	}
	@Override
	public void writeMatrix(float t[], int x) {
		// x 0 writes the translation to slots 3, 7 and 11, row-major; any other x writes it to
		// slots 12, 13 and 14, column-major. Both set the 3x3 part to identity.
		if(x == 0) {
		t[0] = 1;
		t[1] = 0;
		t[2] = 0;
		t[4] = 0;
		t[5] = 1;
		t[6] = 0;
		t[8] = 0;
		t[9] = 0;
		t[10] = 1;
		t[3] = offsetX;
		t[7] = offsetY;
		t[11] = offsetZ;
		t[12] = 0;
		t[13] = 0;
		t[14] = 0;
		t[15] = 1;
		}
		else {
			t[0] = 1;
			t[1] = 0;
			t[2] = 0;
			t[4] = 0;
			t[5] = 1;
			t[6] = 0;
			t[8] = 0;
			t[9] = 0;
			t[10] = 1;
			t[3] = 0;
			t[7] = 0;
			t[11] = 0;
			t[12] = offsetX;
			t[13] = offsetY;
			t[14] = offsetZ;
			t[15] = 1;
		}
	}
	@Override
	public void transformFloats(float s[], int start, int elements, int stride) {
		int n;
		// nothing is moved when the first element's w is zero
		if(s[start+3] != 0) {
			n = elements;
			// Each element advances by (stride - 2) + 2 = stride, so stride 4 from start 0 visits
			// 0, 4 and 8. Only x, y and z of each element are offset.
			int step = stride - 4 + 2;
			for(int i=0; i<n; i++) {
					s[start] += offsetX;
					s[start+1] += offsetY;
					s[start+2] += offsetZ;
					start += step + 2;
			}
		}
	}
	@Override
	public void transformFloatsStrided(float s[], int start, int elements, int offset, int stride) {
		// Only offset 1 is handled: 2D points get the x and y offsets, advancing by (stride - 1) +
		// 1 = stride. Other offsets leave s untouched.
		switch(offset) {
		case 1:
			int step = stride - 2 + 1;
			for(int i=0; i<elements; i++) {
				s[start] += offsetX;
				s[start+1] += offsetY;
				start += step + 1;
			}
			break;
		}
	}
	@Override
	public float getComponent(int part) {
		float r;
		switch(part) {
		case 1:
			r = offsetY;
			break;
		case 2:
			r = offsetZ;
			break;
		default:
			r = offsetX;
		}
		return r;
	}
	@Override
	public int getKind() {
		return 0;
	}
	@Override
	public void scaleComponents(int component, float x, float y, float z) {
		// Only component 0 is scaled, so copyComponents orders 1 and 2, which pass component 1,
		// leave the offset unscaled.
		if(component == 0) {
			offsetX *= x;
			offsetY *= y;
			offsetZ *= z;
		}
	}
	@Override
	public void getVector(Vec3 v) {
		v.x = offsetX;
		v.y = offsetY;
		v.z = offsetZ;
	}
	@Override
	public void transformBatch(float s[], int start, int count, int itemSize, int stride) {
		int i;
		int step;
		// Only itemSize 1 is handled, advancing by (stride - 2) + 2 = stride per element; other
		// sizes do nothing.
		switch(itemSize) {
		case 1:
			step = stride - 3 + 1;
			for(i=0; i<count; i++) {
				s[start] += offsetX;
				s[start+1] += offsetY;
				s[start+2] += offsetZ;
				start += step + 2;
			}
			break;
		default:
		}
	}
	@Override
	public Transform obtain(int fType) {
		if(pool[poolIndex] == null) {
			pool[poolIndex] = new Translation();
		}
		return pool[poolIndex++];
	}
	@Override
	public void reset() {
		offsetX = 0.0f;
		offsetY = 0.0f;
		offsetZ = 0.0f;
		dirtyFlags = 0;
	}
	@Override
	public void release(int fType) {
		poolIndex--;
	}
	@Override
	public void zero() {
		offsetX = 0.0F;
		offsetY = 0.0F;
		offsetZ = 0.0F;
		// Unlike reset, this keeps any dirty bits other than 1.
		dirtyFlags &= ~1;
	}
	@Override
	public Object copy() {
		return new Translation(this);
	}
	@Override
	public void negate() {
		// A clean translation is not negated.
		if(dirtyFlags != 0) {
			offsetX = -offsetX;
			offsetY = -offsetY;
			offsetZ = -offsetZ;
		}
	}
}
