/*
 * Describes one vertex attribute array by a type code, a component count per vertex, a vertex
 * count and the attribute index it is bound to, while subclasses hold the data behind the abstract
 * byte, short and float read and set methods. setData and readData dispatch on the stripped type
 * code and convert mismatched codes through copyArrays. Layout changes go through setAttribData,
 * which asks the renderer to resolve the type for the index and then reformats, converts the
 * existing data, or only updates the type code.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;
import com.nornetor.log.Log2;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.pool.PoolItemCounted;
import com.nornetor.b.support.ArrayTypes;
import com.nornetor.flags.FlagUtil;

/**
 * A VtxArray is an array of attributes for use in vertex rendering. This may
 * be positions, normals, texture coordinates, and so forth. 
 *
 */
public abstract class VtxArray extends PoolItemCounted {
    /**
     * Incremented on every setAttribData call, even when nothing in the layout changes.
     */
    protected short revision;
    /**
     * The attribute index, or -1 if none.
     */
    protected short attribIndex = -1;
    /**
     * Element type code as used by ArrayTypes, -1 until a layout is set. Its stripped value
     * selects the storage: 0 bytes, 1 shorts, 2 ints, 4 floats.
     */
    protected short type = -1;
    /**
     * The number of components.
     */
    protected short components;
    /**
     * The number of vertices.
     */
    protected short count;
    public VtxArray(VtxArray that) {
        super(that);
        this.attribIndex = that.attribIndex;
        this.type = that.type;
        this.components = that.components;
        this.count = that.count;
    }

    protected VtxArray(GeometryFactory context, int flags, int kind) {
        super(context, flags, kind);
        setAttribIndex(0);
    }

    /**
     * Returns null for an empty array. Otherwise it reads all count vertices into a
     * count*components float array, so 4 vertices of 3 components give 12 floats, and transforms
     * the array by a method chosen from the component count, leaving other counts untransformed.
     * sz is only passed on to the transform.
     */
    public float[] toFloatArray(Transform transform, int sz) {
        float r[];
        if (count == 0)
            r = null;
        else {
            r = new float[count * components];
            readFloats(r, 0, count);
            if (transform != null)
                switch (components) {
                    case 2:
                        transform.transformFloatsStrided(r, 0, count, sz,
                                components);
                        break;
                    case 3:
                        transform.transformBatch(r, 0, count, sz, components);
                        break;
                    case 4:
                        transform.transformFloats(r, 0, count, components);
                        break;
                }
        }
        return r;
    }

    public Object allocate(int offset, int amt) {
        // The new array holds amt whole vertices of this array's own type, read starting at vertex
        // offset.
        Object data = ArrayTypes.newArray(type, amt * components);
        readData(data, type, offset, amt);
        return data;
    }

    public final void setData(Object data, int kind, int offset, int amt) {
        // If the caller's stripped type code differs, data is first converted into a same-length
        // array of this array's type. The conversion context is 0, so the stream path of
        // copyArrays is never taken here. Stripped codes other than 0, 1, 2 and 4 store nothing.
        int sz = ArrayTypes.stripFlags(type);
        Object data2;
        if (ArrayTypes.stripFlags(kind) != sz) {
            data2 = ArrayTypes.newArray(type, ArrayTypes.lengthOf(data));
            copyArrays(data, kind, data2, type, 0);
        } else
            data2 = data;
        switch (sz) {
            case 0:
                setBytes((byte[]) data2, offset, amt);
                break;
            case 1:
                setShorts((short[]) data2, offset, amt);
                break;
            case 2:
                setInts((int[]) data2, offset, amt);
                break;
            case 4:
                setFloats((float[]) data2, offset, amt);
                break;
        }
    }

    public void setInts(int a[], int off, int amt) {
        Log2.logMessage("VtxArray", "setData",
                "Integer vertex attrib data is not supported on this platform.");
    }

    public final void readData(Object data, int kind, int offset, int amt) {
        int sz = ArrayTypes.stripFlags(type);
        // On a type mismatch, the array's full contents are read into a buffer of its own type and
        // converted into data using this array's flags.
        if (ArrayTypes.stripFlags(kind) != sz) {
            Object data2 = createBuffer();
            copyArrays(data2, type, data, kind, getFlags());
        } else
            switch (sz) {
                case 0:
                    readBytes((byte[]) data, offset, amt);
                    break;
                case 1:
                    readShorts((short[]) data, offset, amt);
                    break;
                case 2:
                    readInts((int[]) data, offset, amt);
                    break;
                case 4:
                    readFloats((float[]) data, offset, amt);
                    break;
            }
    }

    public void readInts(int a[], int off, int amt) {
        Log2.logMessage("VtxArray", "getData",
                "Integer vertex attrib data is not supported on this platform.");
    }

    public Object createBuffer() {
        return allocate(0, count);
    }

    public abstract void setBytes(byte a[], int off, int amt);
    public abstract void setFloats(float a[], int off, int amt);
    public abstract void setShorts(short a[], int off, int amt);
    public abstract void readBytes(byte a[], int off, int amt);
    public abstract void readFloats(float a[], int off, int amt);
    public abstract void readShorts(short a[], int off, int amt);
    private static void copyArrays(Object src, int fromFormat, Object dst,
            int toFormat, int context) {
        // Flag bit 32 selects the stream conversion
        if (FlagUtil.hasAnyBits(context, 32)) {
            ArrayUtils.convertCopy(src, fromFormat, dst, toFormat,
                    RenderDefaults.vertexBufferStream);
        } else if (fromFormat != 66 &&
            toFormat != 66) {
            // When neither side uses code 66 the plain converter is used; when either side does,
            // the base vertex-buffer setting is passed instead.
            ArrayUtils.convertTo(src, dst);
        } else {
            ArrayUtils.convertCopy(src, fromFormat, dst, toFormat,
                    RenderDefaults.vertexBufferBase);
        }
    }

    private static boolean isPacked(int type, int attrib) {
        // Byte-backed arrays bound to attribute index 2 or 3 count as packed. setAttribData stores
        // this in flag bit 32, which steers copyArrays.
        return ArrayTypes.stripFlags(type) == 0 && (attrib == 2 || attrib == 3);
    }

    protected final RenderState2 getContext() {
        return ((GeometryFactory) pool).renderer;
    }

    /**
     * Return the stride, plus any padding if padded is set.
     *
     */
    public final int getStride(boolean padded) {
        // Example: an element size of 2 with 3 components gives 6, plus getPadding(6), which is 0
        // unless a subclass overrides it.
        int n = (ArrayTypes.elementSize(type) * components);
        return padded ? n + getPadding(n) : n;
    }

    /**
     * Return padding applied by this buffer, if any.
     *
     */
    protected int getPadding(int normalStride) {
        return 0;
    }

    public final void setAttribIndex(int i) {
        // Only an array still on index 0 with at least one component is re-laid out. An array at
        // -1, or one with no components, keeps its index, and this call does nothing.
        if (attribIndex != i && (attribIndex == 0 && components > 0)) {
            setAttribData(type, components, count, i);
        }
    }

    public final void setLayout(int type, int components, int count) {
        if (this.type != type || this.components != components ||
                this.count != count) {
            // An unbound array at index -1 is laid out on index 0.
            setAttribData(type, components, count,
                    attribIndex == -1 ? 0 : attribIndex);
        }
    }

    /**
     * Adjusts data to the supplied layout.
     *
     * @param unit The vertex attribute index.
     */
    protected void setAttribData(int newType, int newComponents, int newCount,
                                 int unit) {
        // The renderer may substitute a different type for this index, and the index is taken
        // before any data is adjusted.
        newType = getContext().resolveUnit(unit, newType);
        attribIndex = (short) unit;
        revision++;
        // Adjust data
        if (this.components != newComponents || this.count != newCount) {
            setFlag(32, isPacked(newType, unit));
            setFormat(newType, newComponents, newCount);
        } else if (ArrayTypes.stripFlags(newType) !=
            ArrayTypes.stripFlags(type)) {
            // Convert the existing data to the new type
            int oldType = type;
            // The old contents must be read with the old type and count before setFormat changes
            // them. Flag bit 32 is set while either type is packed so the conversion takes the
            // stream path, then it is reset for the new type alone before setData stores the
            // converted data.
            Object oldData = createBuffer();
            Object newData = ArrayTypes.newArray(newType,
                    newComponents * newCount);
            setFlag(32, isPacked(type, unit) || isPacked(newType, unit));
            copyArrays(oldData, oldType, newData, newType, getFlags());
            setFlag(32, isPacked(newType, unit));
            setFormat(newType, newComponents, newCount);
            setData(newData, newType, 0, newCount);
        } else {
            // Same storage, only the type value differs
            if (type != newType) {
                type = (short) newType;
            }
            setFlag(32, isPacked(type, unit));
        }
    }

    /**
     * Sets new format.
     *
     */
    protected void setFormat(int newType, int newComponents, int newCount) {
        this.type = (short) newType;
        this.components = (short) newComponents;
        this.count = (short) newCount;
    }

    /**
     * Returns the number of components per attribute unit.
     *
     */
    public final int getComponents() {
        return components;
    }

    /**
     * Returns the number of attribute units.
     *
     */
    public final int getCount() {
        return count;
    }
    
    public final int getTotalCount() {
        return components * count;
    }

    public final int getAttribIndex() {
        return attribIndex;
    }

    public final int getElementSize() {
        return ArrayTypes.elementSize(type);
    }

    /**
     * Returns the data type for this array.
     *
     */
    public final int getFormat() {
        return type;
    }
}
