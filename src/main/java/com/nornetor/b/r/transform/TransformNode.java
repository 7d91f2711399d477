/*
 * Keeps a translation, a per-axis scale, an optional array of extra rotation values and an
 * optional child matrix, and lazily turns them into one cached DefaultTarget. Setters store their
 * values, set dirty bit 1 for translation, 2 for scale or 4 for the extra values, and increment
 * version. getAltSource rebuilds cachedMatrix only when version differs from lastVersion: it picks
 * the narrowest load for the active bits and then folds in the child. Matrix and point operations
 * such as writeMatrix and transformBatch delegate to that rebuilt cache, so they see the latest
 * fields. Subclasses decide how many extra values exist and how they are allocated.
 */
package com.nornetor.b.r.transform;

import com.nornetor.array.ArrayUtils;
import com.nornetor.render.vecmath.Vec3;

public abstract class TransformNode extends TransformStack {
	protected static final DefaultTarget identityHelper = new DefaultTarget();
    private static final Vec3 scratchVector = new Vec3();
    
    float[] extraValues;
	private float tx;
	private float ty;
	private float tz;
	private float sx;
    private float sy;
    private float sz;
    /**
     * Matrix rebuilt from the fields by getAltSource; copy(1), obtain(1) and release(1) work on
     * it.
     */
    DefaultTarget cachedMatrix;
    /**
     * Incremented on each change and compared with lastVersion to tell whether cachedMatrix is
     * stale.
     */
    short version;
    private short lastVersion;
    protected DefaultTarget childTransform;
    
    public TransformNode(TransformNode other) {
        super(other);
        copyState(other);
    }
    
	private void copyState(TransformNode other) {
		cachedMatrix = (DefaultTarget) Transform.reuseOrCopy(cachedMatrix, other.cachedMatrix);
		tx = other.tx;
        ty = other.ty;
        tz = other.tz;
        sx = other.sx;
        sy = other.sy;
        sz = other.sz;
        extraValues = ArrayUtils.copyOf(other.extraValues, extraValues);
        childTransform = (DefaultTarget) Transform.reuseOrCopy(childTransform, other.childTransform);
        // In the copy constructor lastVersion keeps its default 0, so this increment to 1 forces
        // the copy to rebuild its cache on first use.
        version++;
	}
    
    public TransformNode(int typeBitsIn) { 
		super(typeBitsIn | 32); 
		sx = 1.0f;
		sy = 1.0f;
		sz = 1.0f;
		cachedMatrix = new DefaultTarget();
		version = 0;
		// Starting lastVersion at -1 while version is 0 guarantees that the first getAltSource
		// call builds the cache.
		lastVersion = -1;
	}
	
	/**
	 * Derives the bits from the current values instead of trusting dirtyFlags; getAltSource uses
	 * it only when a child is present. For example, zero translation, scale (2,2,2) and no extra
	 * values give 2.
	 */
	private int computeFlags() {
		int flags = 0;
        if (!Vec3.isZero(tx, ty, tz)) {
            flags = 0 | 1;
        }
        if (!Vec3.isOne(sx, sy, sz)) {
            flags |= 2;
        }
        return extraValues != null ? flags | 4 : flags;
    }
	
	@Override
	public final int fetch(Vec3 scale, float[] rotation, Vec3 transl) {
	    scale.x = sx;
	    scale.y = sy;
	    scale.z = sz;
	    // Without extra values the rotation array is left untouched; otherwise only the shorter of
	    // the two lengths is copied.
	    if (extraValues != null) {
	        System.arraycopy(extraValues, 0, rotation, 0, Math.min(rotation.length, extraValues.length));
	    }
	    transl.x = tx;
	    transl.y = ty;
	    transl.z = tz;
	    return getExtraCount();
	}
	
	@Override
	public Transform copy(int i) {
		// Slot 1 copies the rebuilt matrix rather than this node; any other slot clones the node
		// itself.
		if (i == (1)) {
			return getAltSource().copy(1);
		}
		return (Transform) copy();
	}
	
	@Override
	public void setTranslation(float tx, float ty, float tz) {
	    this.tx = tx;
	    this.ty = ty;
	    this.tz = tz;
	    dirtyFlags |= 1;
	    version++;
	}

	@Override
	public void setSRT(float sx, float sy, float sz, float[] rotation, int rotationType,
			float tx, float ty, float tz, int flags) {
		this.sx = sx;
		this.sy = sy;
		this.sz = sz;
		// Without bit 4 in flags, an earlier rotation is cleared through onBegin. With it,
		// rotationType equal to getExtraCount copies extraValues.length floats, so extraValues
		// must already exist and rotation must be at least that long. Type 2 is read as four
		// homogeneous values, and any other type leaves the rotation as it was.
		if ((flags & 4) == 0) {
			if ((dirtyFlags & 4) != 0) {
				onBegin();
			}
		} else if (rotationType == getExtraCount()) {
			System.arraycopy(rotation, 0, extraValues, 0, extraValues.length);
		} else if (rotationType == 2) {
			setHomogeneous(rotation[0], rotation[1], rotation[2], rotation[3]);
		}
		this.tx = tx;
		this.ty = ty;
		this.tz = tz;
		// Only the low three bits of flags are merged in; bits already set in dirtyFlags are not
		// cleared here.
		dirtyFlags |= flags & 7;
		version++;
	}
	
	@Override
	public final void setComponent(int axis, float value) {
	    dirtyFlags |= 1;
	    version++;
	    // Axes 1 and 2 pick y and z; every other value, including negative ones, writes x.
	    switch (axis) {
	        case 1:
	            ty = value;
	            break;
	        case 2:
	            tz = value;
	            break;
	        default:
	            tx = value;
	            break;
	    }
	}
	
	@Override
	public void addComponents(int space, float x, float y, float z) {
	    // The space argument is ignored; the delta is always added to the raw translation.
	    setTranslation(tx + x, ty + y, tz + z);
	}
	
	protected void copyFrom(TransformNode copyFrom) {
	    // Unlike copyState alone, this also takes over the source's dirty bits.
	    dirtyFlags = copyFrom.dirtyFlags;
	    copyState(copyFrom);
	}
	
	@Override
	public final void accumulateInto(Vec3 target, int mode) {
	    getAltSource().accumulateInto(target, mode);
	}
	
	@Override
	public final void writeMatrix(float[] dest, int mode) {
	    getAltSource().writeMatrix(dest, mode);
	}
	
	@Override
	public final void transformFloats(float[] dest, int start, int stride, int stepOverStride) {
	    getAltSource().transformFloats(dest, start, stride, stepOverStride);
	}
	
	@Override
	public void transformFloatsStrided(float[] dest, int start, int stride, int interleave, int stepOverStride) {
	    getAltSource().transformFloatsStrided(dest, start, stride, interleave, stepOverStride);
	}
	
	@Override
	public float getComponent(int axis) {
	    switch (axis) {
	        case 1:
	            return ty;
	        case 2:
	            return tz;
	        default:
	            return tx;
	    }
	}
	
	@Override
	public void scaleBy(float scaleX, float scaleY, float scaleZ) {
	    sx = scaleX;
	    sy = scaleY;
	    sz = scaleZ;
	    dirtyFlags |= 2;
	    version++;
	}
	
	@Override
	public void scaleComponent(int axis, float scale) {
	    dirtyFlags |= 2;
	    version++;
	    switch (axis) {
	        case 1:
	            sy = scale;
	            break;
	        case 2:
	            sz = scale;
	            break;
	        default:
	            sx = scale;
	            break;
	    }
	}
	
	@Override
	public void scaleComponents(int space, float x, float y, float z) {
	    scaleBy(sx * x, sy * y, sz * z);
	}
	
	@Override
	public void getVector(Vec3 target) {
	    target.x = tx;
	    target.y = ty;
	    target.z = tz;
	}
	
	public void loadDefaultVector(float[] assemblyBuff, int flag) {
	    // A null buffer or zero flag resets the child and drops each dirty bit whose values are at
	    // their cleared state: bit 4 when there are no extra values, bit 2 when all three scales
	    // are zero, and bit 1 when the translation is zero.
	    if (assemblyBuff == null || flag == 0) {
	        if (childTransform != null) {
	            childTransform.reset();
	        }
	        if (extraValues == null) {
	            dirtyFlags &= -5;
	        }
	        if (sx == 0 && sy == 0 && sz == 0) {
	            dirtyFlags &= -3;
	        }
	        if (tx == 0 && ty == 0 && tz == 0) {
	            dirtyFlags &= -2;
	        }
	    } else {
	        // Otherwise the child is created on first use, loaded from the buffer, and flag is
	        // merged into the dirty bits.
	        if (childTransform == null) {
	            childTransform = new DefaultTarget();
	        }
	        childTransform.loadMatrix(assemblyBuff, flag);
	        dirtyFlags |= (short) flag;
	    }
	    version++;
	}
	
	@Override
	public final void transformBatch(float[] dest, int start, int numVerts,
			int vertWidth, int stride) {
		getAltSource().transformBatch(dest, start, numVerts, vertWidth, stride);
	}
	
	@Override
	public float getScale(int axis) {
	    switch (axis) {
	        case 1:
	            return sy;
	        case 2:
	            return sz;
	        default:
	            return sx;
	    }
	}
	
	@Override
	public void setRotationAll(float axisX, float axisY, float axisZ, float angle) {
	    // Resets the child, translation and scale before applying the rotation, so the node ends
	    // up holding only the new rotation.
	    resetSelf();
	    zero();
	    onPrepare();
	    setHomogeneous(axisX, axisY, axisZ, angle);
	}
	
	@Override
	public final void setComponentValue(int index, float val) {
        // Extra storage is allocated on the first write; index must lie within the array that
        // allocateExtra creates.
        if (extraValues == null) {
        	allocateExtra();
        }
	    extraValues[index] = val;
	    dirtyFlags |= 4;
	    version++;
	}
	
	@Override
	public void fillDefaultVector(Vec3 target) {
	    target.x = sx;
	    target.y = sy;
	    target.z = sz;
	}
	
	@Override
	public final float getOffset(int index) {
	    // Reads 0 when no extra values were ever allocated.
	    return extraValues == null ? 0 : extraValues[index];
	}
	
	@Override
	public final void getVectorInto(Vec3 target) {
	    getAltSource().getVectorInto(target);
	}
	
	@Override
	public Transform obtain(int slot) {
	    // Hands out a copy of cachedMatrix as last built, without calling getAltSource first;
	    // other slots yield null.
	    return slot == (1) ? cachedMatrix.obtainCopy() : null;
	}
	
	@Override
	public void reset() {
	    // Translation and scale return to 0 and 1, but extraValues itself is kept; only the dirty
	    // bits stop referring to it.
	    dirtyFlags = 0;
	    tx = 0;
	    ty = 0.0f;
	    tz = 0.0f;
	    sx = 1.0f;
	    sy = 1.0f;
	    sz = 1.0f;
	    if (childTransform != null) {
	        childTransform.reset();
	    }
	    version++;
	}
	
	@Override
	public void release(int slots) {
	    // Only slot 1 releases anything, matching obtain(1).
	    if (slots == 1) {
	        cachedMatrix.releaseAll();
	    }
	}
	
	@Override
	public final float getComponent2(int index) {
	    return getAltSource().getComponent2(index);
	}
	
	// Rebuilds the cached matrix whenever the version has changed since the last build.
	@Override
	protected final DefaultTarget getAltSource() {
	    if (version != lastVersion) {
	        lastVersion = version;
	        // With a child, the bits are recomputed from the values; without one, the accumulated
	        // dirtyFlags are used as they stand.
	        int flags = childTransform == null ? dirtyFlags : computeFlags();
	        // Flags 1, 2 and 3 select translation-only, scale-only and scale-plus-translation
	        // loads, and any value with bit 4 falls to the default branch. For example, flags 5
	        // (translation and extra values, no scale) take loadRotationTranslation, while 7 takes
	        // the full setSRT.
	        switch (flags) {
	            case 0:
	                // With flags 0 and a child, the cache is not reloaded here and is later joined
	                // to the child through combineWith instead of multiply.
	                if (childTransform == null) {
	                    cachedMatrix.reset();
	                    break;
	                }
	                break;
	            case 1:
	                cachedMatrix.loadTranslation(tx, ty, tz);
	                break;
	            case 2:
	                cachedMatrix.loadScale(sx, sy, sz);
	                break;
	            case 3:
	                cachedMatrix.loadScaleTranslation(sx, sy, sz, tx, ty, tz);
	                break;
	            default:
	                if ((flags & 2) == 0) {
	                    cachedMatrix.loadRotationTranslation(extraValues, getExtraCount(), tx, ty, tz);
	                    break;
	                }
	                // Passes dirtyFlags rather than the locally chosen flags.
	                cachedMatrix.setSRT(sx, sy, sz, extraValues, getExtraCount(), tx, ty, tz, dirtyFlags);
	                break;
	        }
	        if (childTransform != null) {
	            if (flags == 0) {
	                cachedMatrix.combineWith(childTransform);
	            } else {
	                DefaultTarget.multiply(cachedMatrix, childTransform, cachedMatrix);
	            }
	        }
	    }
	    return cachedMatrix;
	}
	
	@Override
	public void zero() {
	    // Bit 1 is kept when the child's own bit 1 is set; onPrepare and onBegin treat bits 2 and
	    // 4 the same way.
	    if (!(childTransform != null && (childTransform.dirtyFlags & 1) != 0)) {
	        dirtyFlags &= -2;
	    }
	    tx = 0.0f;
	    ty = 0.0f;
	    tz = 0.0f;
	    version++;
	}
	
	@Override
	public void onPrepare() {
	    if (!(childTransform != null && (childTransform.dirtyFlags & 2) != 0)) {
	        dirtyFlags &= -3;
	    }
	    sx = 1.0f;
	    sy = 1.0f;
	    sz = 1.0f;
	    version++;
	}
	
	@Override
	public final float getWeight() {
	    // Returns 1 when no scale bit is set, the common factor when the scale is uniform, and
	    // Float.MAX_VALUE otherwise: (2,2,2) gives 2, while (1,2,1) gives MAX_VALUE.
	    return (dirtyFlags & 2) == 0 ? 1.0f : (sx == sy && sy == sz) ? sx : Float.MAX_VALUE;
	}
	
	@Override
	public final float getSecondaryWeight() {
	    // The largest of the three scales, whatever the dirty bits say.
	    return Math.max(sx, Math.max(sy, sz));
	}
	
	@Override
	public void onBegin() {
	    if (!(childTransform != null && (childTransform.dirtyFlags & 4) != 0)) {
	        dirtyFlags &= -5;
	    }
	    version++;
	}
	
	protected abstract int getExtraCount();
	
	protected abstract void allocateExtra();

	public void resetSelf() {
		// The null buffer sends loadDefaultVector down its clearing branch.
		this.loadDefaultVector(null, 0);
	}

	public static int getSlotCount() {
		return 4;
	}
}
