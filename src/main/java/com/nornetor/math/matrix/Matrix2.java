/*
 * Declares the zero, identity and property checks that a float-array matrix layout must supply,
 * and builds matrix creation and a flag summary on top of them. createMatrix allocates size floats
 * and, for fill type 1, fills them through the abstract setIdentity.
 */
package com.nornetor.math.matrix;

public abstract class Matrix2 extends ArrayLayout {
    
    public Matrix2(int index, int rows, int cols, int compactSize, int [] lookup) {
        super(index, rows, cols, compactSize, lookup);
    }

    public abstract void setZero(float [] out, int flags);
    public abstract void setIdentity(float [] out, int flags);

    public abstract boolean hasTranslation(float [] in);
    public abstract boolean hasRotation(float [] in);
    public abstract boolean hasPerspective(float [] in);
    public abstract boolean hasScale(float [] in);
    
    public final int getStride() {
        return 4;
    }
    
    // Fill type 1 is identity, anything else is zero
    public void fillMatrix(float [] out, int flags, int fillType) {
        if (fillType == 1) {
            setIdentity(out, flags);
        } else {
            setZero(out, flags);
        }
    }

    public final float [] createIdentity() {
        return createMatrix(1);
    }
    
    public final float [] createMatrix(int fillType) {
        float [] newMatrix = new float [size];
        if (fillType == 1) {
            // Flags 15 include bit 8, so the whole array is filled rather than only the compact
            // part; other fill types keep Java's zeroed array.
            fillMatrix(newMatrix, 15, fillType);
        }
        return newMatrix;
    }
    
    // Flag bits: 8 translation, 4 rotation, 2 scale, 1 perspective
    public int computeFlags(float [] in) {
        int flags = 0;

        // Translation is assigned rather than ORed because it comes first; translation plus scale
        // gives 10.
        if (hasTranslation(in)) flags = 8;

        if (hasRotation(in)) flags |= 4;
        
        if (hasScale(in)) flags |= 2;

        if (hasPerspective(in)) flags |= 1;
        
        return flags;
    }
}
