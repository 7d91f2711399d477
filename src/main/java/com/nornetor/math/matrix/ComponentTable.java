/*
 * Holds a 17-entry index table that Matrix4x4 passes as its lookup.
 */
package com.nornetor.math.matrix;

public abstract class ComponentTable extends Base {

    public static final int[] componentIndex = {

            0, 1, 2, 3, 4,
            5, 6, 7, 8, 9,
            10, 11, 12, 13,
            14, 15, 15
    };

}
