/*
 * Holds the fixed shape of a matrix stored in a flat float array: row and column counts, their
 * product as the full size, a smaller compact size used by partial fills, and a lookup table.
 */
package com.nornetor.math.matrix;

import com.nornetor.math.MathUtils;
import com.nornetor.b.r.node.NodeBase;

public abstract class ArrayLayout {

    protected final int          index;
    protected final int          rows;
    protected final int          cols;
    protected final int          size;
    protected final int          compactSize;
    protected final int[]        lookup;
    protected static final NodeBase  defaultFormat = MathUtils.defaultFactory;

    public ArrayLayout(int index, int rows, int cols, int compactSize, int[] lookup) {
        this.index = index;
        this.rows = rows;
        this.cols = cols;
        this.lookup = lookup;
        this.size = rows * cols;
        this.compactSize = compactSize;
    }

    public final int getIndex() {
        return index;
    }

    public final int getSize() {
        return size;
    }
}
