/*
 * Abstract base for transforms whose dirtyFlags record which parts are set. As copyComponents
 * reads them, bit 1 is translation, bit 2 scale and bit 4 rotation. typeBits packs the component
 * count in its low four bits, and combineWith also tests its 0x10 bit. Values move between
 * transforms through fetch, which writes scale, a rotation quaternion and translation into caller
 * objects, and setSRT, which takes them back. The per-thread scratch objects carry these values
 * between the two calls without allocating.
 */
package com.nornetor.b.r.transform;

import com.nornetor.b.core.Copyable;
import com.nornetor.math.MathUtils;
import com.nornetor.b.r.math.Quaternion;
import com.nornetor.b.r.node.NodeBase;
import com.nornetor.render.vecmath.Vec3;

public abstract class Transform implements Copyable {
	// Kept per thread: the loader, engine and render threads all transform.
	private static final ThreadLocal<Vec3> scratchVec = ThreadLocal.withInitial(Vec3::new);
	private static final ThreadLocal<float[]> scratchFloats = ThreadLocal.withInitial(() -> new float[4]);
	protected static final NodeBase defaultMatrix;
	private static final ThreadLocal<Vec3> scratchVec2 = ThreadLocal.withInitial(Vec3::new);
	protected short dirtyFlags;
	protected final short typeBits;
	
	static {
		defaultMatrix = MathUtils.defaultFactory;
	}
	
	public Transform(int t) {
		typeBits = (short) t;
	}
	/**
	 * Copies only the shared header; subclasses copy their own fields.
	 */
	public Transform(Transform src) {
		typeBits = (short) src.typeBits;
		dirtyFlags = src.dirtyFlags;
	}
	
	/**
	 * A null src gives null even when dst is passed. Otherwise dst is overwritten through
	 * copyFrom, or a new copy is made when dst is null. copyFrom may cast, so dst should be of
	 * src's type.
	 */
	protected static final Transform reuseOrCopy(Transform dst, Transform src) {
		if(src != null) {
			if(dst != null) {
				dst.copyFrom(src);
			}
			else {
				dst = (Transform) src.copy();
			}
		}
		else dst = null;
		return dst;
	}
	

	abstract public void setTranslation(float x, float y, float z);
	/**
	 * A Translation made with its default constructor has typeBits 1, so its count is 1.
	 */
	public final int getComponentCount() {
    	return typeBits & 0xf;
	}
	abstract public int fetch(Vec3 scale, float s[], Vec3 t);
	public final int getDirtyFlags() {
		return dirtyFlags;
	}
	public void setHomogeneous(float typeBits, float x, float y,
			float z) {
	}
abstract public void setSRT(float x, float y, float z, float s[], int qOffset, float dx, float dy, float dz, int dirtyFlags);
public final void setVector(Vec3 v) {
	setTranslation(v.x, v.y, v.z);
}

abstract public void setComponent(int index, float value);
abstract public void addComponents(int index, float x, float y, float z);
abstract public void setComponents(int index, float x, float y, float z, float w);
public void setComponentVector(int index, Vec3 v) {
	addComponents(index, v.x, v.y, v.z);
}
// Applies the parts of src marked dirty; order 1 and 2 write component 1, any other order component 0.
public void copyComponents(int order, Transform src) {
	Vec3 scratchVec = Transform.scratchVec.get(), scratchVec2 = Transform.scratchVec2.get();
	float[] scratchFloats = Transform.scratchFloats.get();
	// A clean source contributes nothing.
	if(src.dirtyFlags != 0) {
		// The branches differ only in the order of translation, rotation and scale. Order matters
		// when a subclass's add and scale act on the same values. With x 1, source translation 2
		// and source scale 3, add-first gives (1+2)*3=9 and scale-first gives 1*3+2=5.
		switch(order) {
		case 1:
			if((src.dirtyFlags & 2) != 0) {
				src.fillDefaultVector(scratchVec2);
				scaleComponents(1, scratchVec2.x, scratchVec2.y, scratchVec2.z);
			}
			if((src.dirtyFlags & 4) != 0) {
				// Rotation comes from src.loadIdentity, which in this base class copies
				// MathUtils.identityQuat unless overridden.
				src.loadIdentity(scratchFloats);
				setComponents(1, scratchFloats[0], scratchFloats[1], scratchFloats[2], scratchFloats[3]);
			}
			if((src.dirtyFlags & 1) != 0) {
				src.getVector(scratchVec);
				addComponents(1, scratchVec.x, scratchVec.y, scratchVec.z);
			}
			break;
		case 2:
			if((src.dirtyFlags & 1) != 0) {
				src.getVector(scratchVec);
				addComponents(1, scratchVec.x, scratchVec.y, scratchVec.z);
			}
			if((src.dirtyFlags & 4) != 0) {
				src.loadIdentity(scratchFloats);
				setComponents(1, scratchFloats[0], scratchFloats[1], scratchFloats[2], scratchFloats[3]);
			}
			if((src.dirtyFlags & 2) != 0) {
				src.fillDefaultVector(scratchVec2);
				scaleComponents(1, scratchVec2.x, scratchVec2.y, scratchVec2.z);
			}
			break;
		default:
			if((src.dirtyFlags & 1) != 0) {
				src.getVector(scratchVec);
				addComponents(0, scratchVec.x, scratchVec.y, scratchVec.z);
			}
			if((src.dirtyFlags & 4) != 0) {
				src.loadIdentity(scratchFloats);
				setComponents(0, scratchFloats[0], scratchFloats[1], scratchFloats[2], scratchFloats[3]);
			}
			if((src.dirtyFlags & 2) != 0) {
				src.fillDefaultVector(scratchVec2);
				scaleComponents(0, scratchVec2.x, scratchVec2.y, scratchVec2.z);
			}
			break;
		}
	}
}
protected abstract void copyFrom(Transform src);
/**
 * Same orders as the Transform overload, but every value is fetched from src once up front: scale
 * into scratchVec2, rotation into scratchFloats and translation into scratchVec.
 */
protected void copyComponents(int order, DefaultTarget src) {
	Vec3 scratchVec = Transform.scratchVec.get(), scratchVec2 = Transform.scratchVec2.get();
	float[] scratchFloats = Transform.scratchFloats.get();
	src.fetch(scratchVec2, scratchFloats, scratchVec);
	switch(order) {
	case 1:
		if((src.dirtyFlags & 2) != 0) {
			scaleComponents(1, scratchVec2.x, scratchVec2.y, scratchVec2.z);
		}
		if((src.dirtyFlags & 4) != 0) {
			setComponents(1, scratchFloats[0], scratchFloats[1], scratchFloats[2], scratchFloats[3]);
		}
		if((src.dirtyFlags & 1) != 0) {
			addComponents(1, scratchVec.x, scratchVec.y, scratchVec.z);
		}
		break;
	case 2:
		if((src.dirtyFlags & 1) != 0) {
			addComponents(1, scratchVec.x, scratchVec.y, scratchVec.z);
		}
		if((src.dirtyFlags & 4) != 0) {
			setComponents(1, scratchFloats[0], scratchFloats[1], scratchFloats[2], scratchFloats[3]);
		}
		if((src.dirtyFlags & 2) != 0) {
			scaleComponents(1, scratchVec2.x, scratchVec2.y, scratchVec2.z);
		}
		break;
	default:
		if((src.dirtyFlags & 1) != 0) {
			addComponents(0, scratchVec.x, scratchVec.y, scratchVec.z);
		}
		if((src.dirtyFlags & 4) != 0) {
			setComponents(0, scratchFloats[0], scratchFloats[1], scratchFloats[2], scratchFloats[3]);
		}
		if((src.dirtyFlags & 2) != 0) {
			scaleComponents(0, scratchVec2.x, scratchVec2.y, scratchVec2.z);
		}
		break;
	}
}
protected void loadFrom(DefaultTarget src) {
	Vec3 scratchVec = Transform.scratchVec.get(), scratchVec2 = Transform.scratchVec2.get();
	float[] scratchFloats = Transform.scratchFloats.get();
	// fetch's return value is passed in setSRT's qOffset slot, along with src's dirty flags.
	int flags = src.fetch(scratchVec2, scratchFloats, scratchVec);
	setSRT(scratchVec2.x, scratchVec2.y, scratchVec2.z, scratchFloats, flags, scratchVec.x, scratchVec.y, scratchVec.z, src.dirtyFlags);
}
abstract public void accumulateInto(Vec3 v, int type);
/**
 * If t is clean, this transform is reset when dirty. Otherwise equal typeBits copy field by field.
 * A 0x10 bit set in both routes through getAltSource, so such subclasses need it to return a
 * non-null target, since the base version returns null. Any other pair goes through fetch and
 * setSRT.
 */
public final void combineWith(Transform t) {
	if(t.dirtyFlags == 0) {
		if(dirtyFlags != 0) {
			reset();
		}
	}
	else {
		if(typeBits == t.typeBits) {
			copyFrom(t);
		}
		else if((t.typeBits & typeBits & 0x10) != 0) {
			loadFrom(t.getAltSource());
		}
		else {
			Vec3 scratchVec = Transform.scratchVec.get(), scratchVec2 = Transform.scratchVec2.get();
			float[] scratchFloats = Transform.scratchFloats.get();
			int flags = t.fetch(scratchVec2, scratchFloats, scratchVec);
			setSRT(scratchVec2.x, scratchVec2.y, scratchVec2.z, scratchFloats, flags, scratchVec.x, scratchVec.y, scratchVec.z, t.dirtyFlags);
		}
	}
}
protected DefaultTarget getAltSource() {
	return null;
}
public void blendVectors(Vec3 src, Vec3 dst) {
	
}
public abstract void zero();
public void loadIdentity(float q[]) {
	System.arraycopy(MathUtils.identityQuat, 0, q, 0, 4);
}
abstract public void writeMatrix(float t[], int x);
@Override
public abstract Object copy();
abstract public void transformFloats(float s[], int start, int count, int stride);
public void transformFloatsStrided(float s[], int start, int count, int offset, int stride) {
}
abstract public float getComponent(int part);
abstract public int getKind();
public void multiplyComponents(float sx, float ry, float uz, float dw) {
}
public void scaleComponent(int c, float f) {
}
public void scaleBy(float sx, float ry, float uz) {
}
abstract public void scaleComponents(int i, float x, float y, float z);

abstract public void getVector(Vec3 v);
abstract public void transformBatch(float s[], int start, int elements, int itemSize, int stride);
abstract public float getScale(int component);
public void setComponentValue(int component, float value) {
}
public final boolean isClean() {
	return dirtyFlags == 0;
}
/**
 * Fills dest with the identity quaternion 0, 0, 0, 1.
 */
public void loadDefaultVector(float dest[]) {
	System.arraycopy(Quaternion.IDENTITY, 0, dest, 0, 4);
}
abstract public void fillDefaultVector(Vec3 dest);
public float getOffset(int component) {
	return 0.0F;
}
public void blendThreeVectors(Vec3 y1, Vec3 y2, Vec3 y3) {
}
/**
 * Delegates to obtain(0); in Translation this hands back a pooled instance without copying this
 * one's values.
 */
public final Transform obtainCopy() {
	return obtain(0);
}
abstract public Transform obtain(int flags);
/**
 * flags is ignored and the plain copy is returned.
 */
public Transform copy(int flags) {
	return (Transform) copy();
}
public abstract void reset();
public abstract void release(int flags);
public final void releaseAll() {
	release(0);
}
public void negate() {
}
public void getVectorInto(Vec3 out) {
}
public void onPrepare() {
}
/**
 * Goes through scaleBy, which does nothing in this base class.
 */
public void setUniformScale(float scale) {
	scaleBy(scale, scale, scale);
}
public float getWeight() {
	return 1;
}
public float getSecondaryWeight() {
	return 1;
}
public void onBegin() {
}
}
