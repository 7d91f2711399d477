/*
 * Abstract transform base that adds type bits 15 and 16 to whatever its subclasses pass. When
 * copying from a bit-16 transform, it reads through that transform's alternate source, and skips
 * the copy when that transform's dirty flags are zero.
 */
package com.nornetor.b.r.transform;

public abstract class TransformMatrix extends Transform {
	public TransformMatrix(int typeBitsIn) {
		super(typeBitsIn | 15 | 16);
	}

	public TransformMatrix(TransformMatrix copyFrom) {
		super(copyFrom);
	}

	public abstract float getComponent2(int index);

	@Override
	public void copyComponents(int index, Transform other) {
		if ((other.typeBits & 16) != 0) {
			if (other.dirtyFlags != 0) {
				copyComponents(index, other.getAltSource());
			}
		} else {
			super.copyComponents(index, other);
		}
	}

	public void unsupported() {
		throw new IllegalStateException("TfmMtx. Unsupported operation for class!");
	}
}
