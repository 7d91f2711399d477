/*
 * Row-major 4-by-4 layout: translation sits in the last column at 3, 7 and 11, and any bottom row
 * other than 0, 0, 0, 1 counts as perspective.
 */
package com.nornetor.math.matrix;

public class Matrix4x4 extends AbstractMatrix4 {
    private static final int [] translationIndices = { 3, 7, 11 };
    private static final float [] homogeneousRow = { 0, 0, 0, 1 };

    public Matrix4x4() {
        // compactSize 12 leaves entries 12 to 15 untouched unless flag 8 is set. These are the
        // entries hasPerspective reads.
        super(0, 4, 4, 12, ComponentTable.componentIndex);
    }

    @Override
    public final boolean hasTranslation(float [] in) {
        return (in[3] != 0 || in[7] != 0 || in[11] != 0);
    }

    @Override
    public final boolean hasPerspective(float [] in) {
        return ((in[12] != 0) || (in[13] != 0) || (in[14] != 0) || (in[15] != 1));
    }

    @Override
    public final boolean hasRotation(float [] in) {
        // Only the off-diagonal entries of the upper 3-by-3 part are read, so a pure scale reports
        // no rotation.
        return in[1] != 0 || in[2] != 0 || in[4] != 0 || in[6] != 0 || in[8] != 0 || in[9] != 0;
    }
}
