/*
 * Supplies the constant zero and identity tables and the scale check for a 16-float 4-by-4 layout,
 * plus per-instance scratch vectors and identity-filled buffers for subclasses. Zero and identity
 * fills copy the compact prefix or the full size of these tables, depending on flag 8.
 */
package com.nornetor.math.matrix;

import com.nornetor.render.vecmath.Vec3;

public abstract class AbstractMatrix4 extends Matrix2 {
    protected static final float [] zeroMatrix = { 
        0, 0, 0, 0, 
        0, 0, 0, 0, 
        0, 0, 0, 0, 
        0, 0, 0, 0 };

    protected static final float [] identityMatrix = { 
        1, 0, 0, 0, 
        0, 1, 0, 0, 
        0, 0, 1, 0, 
        0, 0, 0, 1 };
    /**
     * Diagonal entries of the upper 3-by-3 part, which hasScale compares with 1.
     */
    private static final int [] offsets = { 0, 5, 10 };

    protected final Vec3 workA = new Vec3();
    protected final Vec3 workB = new Vec3();
    protected final Vec3 workC = new Vec3();
    protected final Vec3 workD = new Vec3();

    /**
     * These initializers run after the super constructor has set size, so createIdentity allocates
     * the full matrix.
     */
    protected final float [] bufferA = createIdentity();
    protected final float [] bufferB = createIdentity();
    protected final float [] bufferC = createIdentity();

    public AbstractMatrix4(int index, int rows, int cols, int compactSize, int [] lookup) {
        super(index, rows, cols, compactSize, lookup);
    }

    /**
     * Returns the shared table itself, so writing into it changes every later identity fill.
     */
    public static final float [] getIdentity() {
        return identityMatrix;
    }

    // Without flag 8 only the compact part of the matrix is written
    @Override
    public final void setZero(float [] out, int flags) {
        System.arraycopy(zeroMatrix, 0, out, 0, (flags & 8) == 0 ? compactSize : size);
    }

    @Override
    public final void setIdentity(float [] out, int flags) {
        System.arraycopy(identityMatrix, 0, out, 0, (flags & 8) == 0 ? compactSize : size);
    }
    
    @Override
    public final boolean hasScale(float [] in) {
        return ((in[offsets[0]] != 1) || (in[offsets[1]] != 1) || (in[offsets[2]] != 1));
    }
}
