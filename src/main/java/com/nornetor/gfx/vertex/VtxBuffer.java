/*
 * Keeps a list of VtxArray objects grouped into runs by attribute index, plus an optional root
 * scale transform, a lazily allocated table of per-unit scale transforms and a packed color.
 * Arrays are addressed by attribute index and by position within their run. setArrayAt inserts a
 * new run ahead of the first larger index, replaces or removes a matched array, or appends. Arrays
 * enter and leave the list through RefUtil.swapListened, so copies share them until cloneWith
 * gives each copy its own. The setters for arrays, transforms and color call markDirty, and array
 * changes also update a change flag from getFlagForType.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.b.refcount.RefUtil;
import com.nornetor.b.core.CopyUtils;
import com.nornetor.log.Log2;
import com.nornetor.b.r.transform.TransformUniformScale;
import com.nornetor.render.anim.ColorUtil;

/**
 * Holds a set of vertex arrays, optional per-unit transforms and a color.
 * Each change increments a dirty count.
 *
 */
public class VtxBuffer extends EffectNode {
    /**
     * The vertex arrays.
     */
    protected VtxArray arrays[];
    /**
     * Root auxiliary transform.
     */
    protected TransformUniformScale auxBuffer;
    /**
     * Per-unit transforms.
     */
    protected TransformUniformScale buffers[];
    /**
     * Number of per-unit transforms that are not clean.
     */
    protected short bufferCount;
    /**
     * Incremented on every change.
     */
    short dirtyCount;
    /**
     * The color to apply.
     */
    protected int color;
    protected VtxBuffer(VtxBuffer that) {
        super(that);
        // The arrays are shared with that, and each reference is registered through RefUtil. The
        // transforms are copied, so changing them does not affect that.
        arrays = allocArrays(that.arrays.length);
        // The third argument is the reference being replaced, which is null here because the slots
        // are new.
        for (int i = 0; i < arrays.length; i++)
            this.arrays[i] = (VtxArray) RefUtil.swapListened(this, that.arrays[i],
                    this.arrays[i]);
        this.auxBuffer = (TransformUniformScale) CopyUtils.copyOf(
            that.auxBuffer);
        if (that.buffers != null) {
            allocBuffers();
            for (int i = 0; i < buffers.length; i++)
                this.buffers[i] = (TransformUniformScale) CopyUtils.copyOf(
                    that.buffers[i]);
        }
        this.bufferCount = that.bufferCount;
        this.color = that.color;
        markDirty();
    }

    protected VtxBuffer(GeometryFactory context, int kind) {
        super(context, 406);
        arrays = allocArrays(0);
        addFlags(kind | 0x20);
        color = -1;
    }

    /**
     * Maps an attribute type to its change flag.
     */
    public static int getFlagForType(int type, int attribIndex) {
        // Type 5 gets a flag per index: index 0 gives 64, 1 gives 128 and 2 gives 256. Unlisted
        // types share flag 1. setArrayAt passes the position within the attribute run as the
        // index.
        switch (type) {
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 32;
            case 5:
                return 64 << attribIndex;
            case 6:
                return 8;
            case 7:
                return 16;
            default:
                return 1;
        }

    }

    private static TransformUniformScale mergeBuffer(TransformUniformScale
        buf, TransformUniformScale merge) {
        // A non-clean merge is combined into buf, creating buf first if needed. A null or clean
        // merge resets buf rather than discarding it, so the result is null only when buf was null
        // and nothing was merged.
        if (merge != null && !merge.isClean()) {
            if (buf == null)
                buf = new TransformUniformScale();
            buf.combineWith(merge);
        } else if (buf != null)
            buf.reset();
        return buf;
    }

    public void setBufferAt(int attrib, TransformUniformScale buf) {
        // The table is allocated lazily on first use, so attrib must be below the owner's texture
        // unit count.
        if (buffers == null)
            allocBuffers();
        // bufferCount tracks non-clean slots: it drops if the old slot counted and rises if the
        // merged one does. Setting null on a used slot therefore lowers it by one.
        if (buffers[attrib] != null && !buffers[attrib].isClean())
            bufferCount--;
        buffers[attrib] = mergeBuffer(buffers[attrib], buf);
        if (buffers[attrib] != null && !buffers[attrib].isClean())
            bufferCount++;
        markDirty();
    }

    public void setDirectData(int stripType, float a[], int off, int amt) {
        Log2.logMessage("VtxBuffer", "setData",
                "Direct data setting is not supported by this VtxBuffer.");
    }

    private void allocBuffers() {
        // Reallocating discards every existing slot and zeroes bufferCount.
        buffers = new TransformUniformScale[getVertexCount()];
        bufferCount = 0;
    }

    public void setAuxBuffer(TransformUniformScale aux) { 
        auxBuffer = mergeBuffer(auxBuffer, aux);
        markDirty();
    } 
    
    @Override
    public boolean fillValues(int attrib, float f[]) {
        boolean r = super.fillValues(attrib, f);
        if (!r)
            switch (attrib) {
                // Attribute 18 replaces the low 24 bits from the floats and keeps the top byte.
                // Attribute 19 sets the top byte from f[0]: 0.5 gives (int) 127.5 = 127, so 0x7F
                // goes over the existing low 24 bits.
                case 18:
                    setFlags(ColorUtil.fromFloats(0, f, 0) |
                            (color & ~0xFFFFFF));
                    r = true;
                    break;
                case 19:
                    setFlags(((int) (f[0] * 255) << 24) | (color & 0xFFFFFF));
                    r = true;
                    break;
                default:
                    r = false;
            }
        return r;
    }

    /**
     * Find array index.
     *
     */
    protected final int findArrayIndex(int type, int index) {
        // countIndex numbers the arrays within a run of equal attribIndex, as in setArrayAt.
        int countIndex = 0;
        int lastType = -1;
        // Example: with attribute indices [1, 5, 5, 7], a call for type 5 and index 1 returns 2;
        // no match returns -1.
        for (int i = 0; i < arrays.length; i++) {
            int r = arrays[i].attribIndex;
            if (r == lastType)
                countIndex++;
            else
                countIndex = 0;
            lastType = r;
            if (r == type && countIndex == index)
                return i;
        }
        return -1;
    }

    public int totalSize(boolean align) {
        int t = 0;
        for (int i = 0; i < arrays.length; i++)
            t += arrays[i].getStride(align);
        return t;
    }

    protected VtxArray[] allocArrays(int count) {
        return new VtxArray[count];
    }

    public final VtxArray getArrayAt(int attrib, int index) {
        int i = findArrayIndex(attrib, index);
        return i == -1 ? null : arrays[i];
    }

    public final VtxArray getArray(int attrib) {
        return getArrayAt(attrib, 0);
    }

    /**
     * Add or modify the first array of a type.
     *
     */
    public final void setArray(int type, VtxArray vtx) {
        setArrayAt(type, 0, vtx);
    }

    /**
     * Add, replace or remove (when vtx is null) the array for an attribute
     * type and index.
     */
    public final void setArrayAt(int type, int index, VtxArray vtx) {
        // setAttribIndex only re-binds an array still on index 0, so vtx keeps any other index it
        // already has.
        if (vtx != null)
            vtx.setAttribIndex(type);
        markDirty();
        int countIndex = 0;
        int lastType = -1;
        for (int i = 0; i < arrays.length; i++) {
            int r = arrays[i].attribIndex;
            if (r == lastType) {
                countIndex++;
            } else {
                // Insert before the first array with a larger attribute type
                if (r > type) {
                    // A null vtx with no matching array reaches this point and removes nothing,
                    // yet updateBits still runs with false.
                    if (vtx != null) {
                        VtxArray arr2[] = allocArrays(arrays.length + 1);
                        System.arraycopy(arrays, 0, arr2, 0, i);
                        System.arraycopy(arrays, i, arr2, i + 1,
                                arrays.length - i);
                        arr2[i] = (VtxArray) RefUtil.swapListened(this, vtx, null);
                        arrays = arr2;
                    }
                    // An index of -1 never matches an existing array, so such a call always
                    // inserts or appends, and the flag then uses the run position found at this
                    // point.
                    updateBits(1, getFlagForType(type, index == -1 ?
                        countIndex : index), vtx != null);
                    return;
                }
                countIndex = 0;
            }
            if (r != type || countIndex != index) {
                lastType = r;
                continue;
            }
            // Replace or remove
            if (vtx != null) {
                // Replace
                if (vtx != arrays[i])
                    arrays[i] = (VtxArray) RefUtil.swapListened(this, vtx, arrays[i]);
            } else {
                // Remove
                VtxArray arr2[] = allocArrays(arrays.length - 1);
                System.arraycopy(arrays, 0, arr2, 0, i);
                System.arraycopy(arrays, i + 1, arr2, i, arrays.length - i -
                        1);
                RefUtil.swapListened(this, null, arrays[i]);
                arrays = arr2;
            }
            updateBits(1, getFlagForType(type, index == -1 ? i : index),
                    vtx != null);
            return;
        }
        // Append value
        if (vtx != null) {
            int count = arrays.length;
            // Appending the array that is already at the end is skipped, and so is its flag
            // update.
            if (count == 0 || arrays[count - 1] != vtx) {
                VtxArray arr2[] = allocArrays(count + 1);
                if (count > 0)
                    System.arraycopy(arrays, 0, arr2, 0, count);
                arr2[count] = (VtxArray) RefUtil.swapListened(this, vtx, null);
                arrays = arr2;
                updateBits(1, getFlagForType(type, index == -1 ? 0 : index),
                        vtx != null);
            }
        }
    }

    public void shareBuffer() {
        Log2.logMessage("VtxBuffer", "shareBuffer",
                "Direct vertex buffer setting is not supported on this platform.");

    }

    public boolean isDirect() {
        return false;
    }

    /**
     * Sets the color and marks the buffer dirty.
     *
     */
    public void setFlags(int flags) {
        color = flags;
        markDirty();
    }

    /**
     * Releases the arrays and clears the transforms.
     */
    public void reset() {
        // Transform slots are reset through setBufferAt, which keeps bufferCount in step, but the
        // slot table itself stays allocated.
        clearArrays();
        if (auxBuffer != null)
            setAuxBuffer(null);
        if (buffers != null) {
            for (int i = 0; i < buffers.length; i++)
                if (buffers[i] != null)
                    setBufferAt(i, null);
        }
    }

    @Override
    protected int getTypeId() {
        return 2;
    }

    public void clear() {
    }

    @Override
    public Object copy() {
        return new VtxBuffer(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearArrays();
    }

    static VtxBuffer copyOrNull(VtxBuffer that, boolean deep) {
        return that == null ? null : that.cloneWith(deep);
    }

    /**
     * Clone buffer. The instance arrays are copied separately.
     *
     */
    protected final VtxBuffer cloneWith(boolean force) {
        // copy shares the arrays with this buffer. rebindArrays then gives the clone its own copy
        // of each array, releasing the shared reference from the clone.
        VtxBuffer that = (VtxBuffer) copy();
        that.rebindArrays();
        return that;
    }

    /**
     * Replace each array with its own copy.
     *
     */
    private void rebindArrays() {
        for (int i = 0; i < arrays.length; i++) {
            VtxArray va = arrays[i];
            arrays[i] = (VtxArray) RefUtil.swapListened(this, (VtxArray)
                    CopyUtils.copyOf(va), va);
        }
    }

    protected void clearArrays() {
        // Each reference is released before the list is replaced with an empty one; unlike the
        // setters, this does not call markDirty.
        for (int i = 0; i < arrays.length; i++)
            arrays[i] = (VtxArray) RefUtil.swapListened(this, null, arrays[i]);
        arrays = allocArrays(0);
    }

    protected final int getVertexCount() {
        return getOwnerContext().getNumTextureUnits();
    }

    /**
     * Returns the first array if its attribute index is 1, else null.
     *
     */
    public final VtxArray getFirstArray() {
        VtxArray r = null;
        // An array is returned only when the array in the first position has index 1; an array at
        // index 0 or -1 placed in front makes this return null.
        if (arrays.length != 0 && (r = arrays[0]) != null &&
                r.attribIndex != 1)
            r = null;
        return r;
    }

    public final int getFirstCount() {
        // Unlike getFirstArray, this counts the first array whatever its attribute index.
        return arrays.length > 0 && arrays[0] != null ? arrays[0].count : 0;
    }

    /**
     * Signal source modified.
     *
     */
    public final void markDirty() {
        // dirtyCount is a short, so after 32767 it wraps to -32768.
        dirtyCount++;
    }

    /**
     * Returns the data of the first array as floats, transformed by the
     * auxiliary transform.
     *
     */
    public float[] getFloatData() {
        VtxArray array = getFirstArray();
        // Passes 1 as sz to toFloatArray, and returns null when there is no first array at index
        // 1.
        return array != null ? array.toFloatArray(auxBuffer, 1) : null;
    }

    static VtxBuffer copyWithFormat(VtxBuffer that, int format) {
        // Requires a non-null buffer whose clone has a first array at index 1. Type 4 and an
        // already matching type are left alone. Otherwise setLayout keeps components and count, so
        // setAttribData either converts the existing data or, when the storage kind matches, only
        // changes the type code.
        VtxBuffer buf = copyOrNull(that, true);
        VtxArray array = buf.getFirstArray();
        short type = array.type;
        if (type != 4 && type != format)
            array.setLayout(format, array.getComponents(), array.getCount());
        return buf;
    }
}
