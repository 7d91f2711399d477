/*
 * Abstract bounding volume that adds a center and typed vertex-array extension to
 * GeometricShape3D. The default transform moves only the center through the Transform and then
 * translates the whole shape by that shift, so the size stays the same. Subclasses provide the
 * per-element-type extension methods that extendWithArray dispatches to. All static scratch
 * vectors and the axisState array are shared across every instance of every subclass.
 */
package com.nornetor.geometry;

import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;

public abstract class Bounds extends GeometricShape3D
{
    private static final Vec3 scratch = new Vec3();

    // scratch space for subclasses to use
    protected static final Vec3 scratchA = new Vec3();
    protected static final Vec3 scratchB = new Vec3();

    public abstract float centerX();
    public abstract float centerY();
    public abstract float centerZ();

    @Override
    public void transform(Transform t)
    {
        float cx = centerX();
        float cy = centerY();
        float cz = centerZ();

        scratch.x = cx;
        scratch.y = cy;
        scratch.z = cz;

        // The weight of 1 applies the transform fully to the center point.
        t.accumulateInto(scratch, 1);

        // translate by the positional offset
        translate(scratch.x - cx, scratch.y - cy, scratch.z - cz);
    }

    // per-axis classification scratch for ray tests
    protected static final int[] axisState = new int[3];

    // dispatches on the element type of the vertex array
    public void extendWithArray(short[] indices, Object verts, int start, int end, int type, int components, int stride)
    {
        // The type code picks the cast: 0 byte[], 1 short[], 4 float[], 66 int[]. A verts array of
        // another type throws ClassCastException, and any other code does nothing.
        switch(type)
        {
            case 0:

                extendWithUBytes(indices, (byte[])verts, start, end, components, stride);

                break;

            case 1:

                extendWithShorts(indices, (short[])verts, start, end, components, stride);

                break;

            case 4:

                // Float arrays go to expandToFitVertices rather than a typed method of this class.
                expandToFitVertices(indices, (float[])verts, start, end, components, stride);

                break;

            case 66:

                extendWithIntegers(indices, (int[])verts, start, end, components, stride);

                break;

            default:

                break;
        }
    }

    public abstract void extendWithUBytes(short[] indices, byte[] verts, int start, int end, int components, int stride);
    public abstract void extendWithShorts(short[] indices, short[] verts, int start, int end, int components, int stride);
    public abstract void extendWithIntegers(short[] indices, int[] verts, int start, int end, int components, int stride);
}
