/*
 * Shared UV paths stored as two-dimensional splines. Most are two-point lines across the unit
 * square. A 32-point circle is also registered with a path factory when the class loads.
 */
package com.garlerex.medieval.arena;

import com.nornetor.array.ObjectArray;
import com.nornetor.geometry.Spline;
import com.nornetor.b.ak.b.path.PathFactory;
import com.nornetor.b.ak.b.path.PathSettings;
import com.nornetor.b.ak.b.path.PathSubdivider;

public abstract class UvConstants {
    private static final PathSubdivider[] stateTable = new PathSubdivider[1];
    private static final PathSettings[] curveTable = {new PathSettings()};
    /**
     * Four floats with dimension 2 make two points; in this spline both sit at the center.
     */
    public static final Spline centerUv = new Spline(new float[]{0.5f, 0.5f, 0.5f, 0.5f}, 2);
    public static final Spline northUv = new Spline(new float[]{0.5f, 0.0f, 0.5f, 1.0f}, 2);
    public static final Spline southUv = new Spline(new float[]{0.5f, 1.0f, 0.5f, 0.0f}, 2);
    public static final Spline westUv = new Spline(new float[]{0.0f, 0.5f, 1.0f, 0.5f}, 2);
    public static final Spline eastUv = new Spline(new float[]{1.0f, 0.5f, 0.0f, 0.5f}, 2);
    public static final Spline stretchUv = new Spline(new float[]{0.5f, 0.0f, 0.5f, 1.25f}, 2);
    /**
     * The end point sits just off the start, so the two points stay distinct.
     */
    public static final Spline pointUv = new Spline(new float[]{0.5f, 0.5f, 0.5f, 0.501f}, 2);
    /**
     * Both are declared before the static block, so they are initialized by the time
     * buildCircleIndex runs.
     */
    private static final PathFactory splineSampler = new PathFactory();
    private static final ObjectArray gridSurface = new ObjectArray(4, 4);
    public static final Spline circleUv;
    public static final int circleIndex;

    static {
        float[] ptArray = new float[64];
        int samples = ptArray.length / 2;
        int ptOffset = 0;
        int ptIndex = 0;
        while (ptIndex < samples) {
            // Dividing by samples - 1 makes the last angle a full turn, so the final point repeats
            // the first point, (0.5, 1.0), and closes the loop.
            float angle = (ptIndex * 6.2831855f) / (samples - 1);
            ptArray[ptOffset] = ((float) Math.sin(angle) * 0.5f) + 0.5f;
            ptArray[ptOffset + 1] = ((float) Math.cos(angle) * 0.5f) + 0.5f;
            int nextOffset = ptOffset + 2;
            ptIndex++;
            ptOffset = nextOffset;
        }
        circleUv = new Spline(ptArray, 2);
        circleIndex = buildCircleIndex(ptArray);
    }

    private static int buildCircleIndex(float[] ptArray) {
        PathSubdivider pathSubdivider = splineSampler.createPath(ptArray, false);
        gridSurface.add(pathSubdivider);
        // The returned index is the position the new path takes after being appended to
        // gridSurface.
        return gridSurface.getSize() - 1;
    }
}
