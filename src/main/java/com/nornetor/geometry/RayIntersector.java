/*
 * Casts a ray against triangles and returns the distance along the ray to the nearest hit, or
 * Float.MAX_VALUE if there is none. intersectRayTriangle tests one triangle with the
 * Möller–Trumbore method and skips back faces. raycastMesh decodes vertices from a byte, short,
 * fixed-point int or float array, walks them as triangle strips and keeps the smallest distance.
 * Every method writes into the same static scratch vectors, so those vectors hold whatever the
 * last call left in them.
 */
package com.nornetor.geometry;

import com.nornetor.render.vecmath.Vec3;

public class RayIntersector {

    /**
     * Three slots for the current strip triangle; raycastMesh rotates which slot holds the oldest
     * vertex instead of copying vectors between them.
     */
    private final static Vec3[] scratchVectors  = new Vec3[3];
    /**
     * Ray start and direction are read from the Ray3D here in raycastMesh; the
     * intersectRayTriangle parameters with the same names shadow these fields.
     */
    private final static Vec3   origin          = new Vec3();
    private final static Vec3   direction       = new Vec3();
    private final static Vec3   edgeA           = new Vec3();
    private final static Vec3   edgeB           = new Vec3();
    private final static Vec3   tmpA            = new Vec3();
    private final static Vec3   tmpB            = new Vec3();
    private final static Vec3   tmpC            = new Vec3();

    static {
        for (int i = 0; i < scratchVectors.length; i++) {
            scratchVectors[i] = new Vec3();
        }
    }

    /**
     * t is measured in multiples of direction, so it equals distance only when direction has unit
     * length. With vertices (0,0,0), (1,0,0), (0,1,0), origin (0.25,0.25,1) and direction
     * (0,0,-1), det is 1, u1 and v1 are 0.25, t is 1 and the point is (0.25,0.25,0).
     */
    public static float intersectRayTriangle(final Vec3 vertex0, final Vec3 vertex1, final Vec3 vertex2, final Vec3 origin, final Vec3 direction, final Vec3 outIntersection) {
        final float epsilon = 0.000001f;

        float t = Float.MAX_VALUE;
        edgeA.setDifference(vertex1, vertex0);
        edgeB.setDifference(vertex2, vertex0);

        tmpB.setCross(direction, edgeB);
        final float det = edgeA.dot(tmpB);
        // A det below epsilon means the ray meets the triangle's back side or runs nearly parallel
        // to it, and both count as misses; front faces wind counterclockwise as seen from the
        // origin.
        if (det < epsilon) {
            return t;
        }

        tmpA.setDifference(origin, vertex0);
        final float u1 = tmpA.dot(tmpB);
        // u1 and v1 are barycentric coordinates still multiplied by det, so they are compared
        // against det rather than 1, and the division waits until a hit is certain.
        if ((u1 < 0f) || (u1 > det)) {
            return t;
        }

        tmpC.setCross(tmpA, edgeA);
        final float v1 = direction.dot(tmpC);
        if ((v1 < 0f) || (u1 + v1 > det)) {
            return t;
        }

        final float t2 = edgeB.dot(tmpC);
        // A negative t2 puts the triangle behind the ray origin.
        if (t2 < 0f) {
            return t;
        }
        final float inv = 1f / det;
        final float u = u1 * inv;
        final float v = v1 * inv;
        t = t2 * inv;

        // The point is rebuilt from the barycentric weights as vertex0 + u*edgeA + v*edgeB.
        if (outIntersection != null) {
            outIntersection.set(vertex0);
            outIntersection.addScaled(edgeA, u);
            outIntersection.addScaled(edgeB, v);
        }

        return t;
    }

    /**
     * verts, when given, holds vertex indices; otherwise vertices are taken in order. Each index
     * is multiplied by stride to find its first component, so stride counts array elements per
     * vertex.
     */
    public static float raycastMesh(final short[] verts, final short[] vertsPerPoly, final Object vertArray, int vertCount, final int vertexFormat, final int components, final int stride, final Object vertexIndexArray, final Ray3D ray, final Vec3 outIntersectionPoint, final Vec3 outVertexOfOrigin) {

        float distOfIntersect = Float.MAX_VALUE;

        // With fewer than 3 components, each vertex's z is taken as 0.
        final boolean three = (components >= 3);

        ray.getPosition(origin);
        ray.getDirection(direction);

        int vertsIndex = 0;

        byte[] verts8 = null;
        short[] verts16 = null;
        float[] verts32 = null;
        int[] verts27 = null;

        // A vertCount of -1 asks for it to be derived: one strip per vertsPerPoly entry, else one
        // triangle per three indices in verts, else one triangle per three vertices of the vertex
        // array below.
        if (vertCount == -1) {
            if (vertsPerPoly != null) {
                vertCount = vertsPerPoly.length;
            }
            else if (verts != null) {
                vertCount = verts.length / 3;
            }
        }

        // The array is cast to match the format code: 0 byte, 1 short, 66 int, 4 float; any other
        // code leaves all four arrays null.
        switch (vertexFormat) {
            case 0:
                verts8 = (byte[]) vertArray;
                if (vertCount == -1) {
                    vertCount = verts8.length / stride / 3;
                }
                break;

            case 1:
                verts16 = (short[]) vertArray;
                if (vertCount == -1) {
                    vertCount = verts16.length / stride / 3;
                }
                break;

            case 66:
                verts27 = (int[]) vertArray;
                if (vertCount == -1) {
                    vertCount = verts27.length / stride / 3;
                }
                break;

            case 4:
                verts32 = (float[]) vertArray;
                if (vertCount == -1) {
                    vertCount = verts32.length / stride / 3;
                }
                break;
        }

        // 16.16 fixed-point to float
        final float sfixed27 = (1f / 65536f);

        // Each iteration reads one strip: two starting vertices, then count more, each closing a
        // triangle with the two before it. Without vertsPerPoly count is 1, so each iteration is
        // one triangle; vertsIndex is never reset, so strips lie back to back.
        for (int i = 0; i < vertCount; i++) {
            int count = 1;
            int vertex1, vertex2;

            if (vertsPerPoly != null) {
                // A polygon of n vertices read as a strip has n - 2 triangles; n of 5 gives 3.
                count = vertsPerPoly[i] - 2;
            }

            if (verts != null) {
                vertex1 = verts[vertsIndex++];
                vertex2 = verts[vertsIndex++];
            }
            else {
                vertex1 = vertsIndex++;
                vertex2 = vertsIndex++;
            }
            vertex1 *= stride;
            vertex2 *= stride;

            switch (vertexFormat) {
                case 0:
                    scratchVectors[1].setValues(verts8[vertex1], verts8[vertex1 + 1], three ? verts8[vertex1 + 2] : 0);
                    scratchVectors[2].setValues(verts8[vertex2], verts8[vertex2 + 1], three ? verts8[vertex2 + 2] : 0);
                    break;

                case 1:
                    scratchVectors[1].setValues(verts16[vertex1], verts16[vertex1 + 1], three ? verts16[vertex1 + 2] : 0);
                    scratchVectors[2].setValues(verts16[vertex2], verts16[vertex2 + 1], three ? verts16[vertex2 + 2] : 0);
                    break;

                case 66:
                    scratchVectors[1].setValues(verts27[vertex1] * sfixed27, verts27[vertex1 + 1] * sfixed27, three ? verts27[vertex1 + 2] * sfixed27 : 0);
                    scratchVectors[2].setValues(verts27[vertex2] * sfixed27, verts27[vertex2 + 1] * sfixed27, three ? verts27[vertex2 + 2] * sfixed27 : 0);
                    break;

                case 4:
                    scratchVectors[1].setValues(verts32[vertex1], verts32[vertex1 + 1], three ? verts32[vertex1 + 2] : 0);
                    scratchVectors[2].setValues(verts32[vertex2], verts32[vertex2 + 1], three ? verts32[vertex2 + 2] : 0);
                    break;
            }

            // index3 names the slot the next vertex overwrites, which is the oldest of the three.
            int index1 = 1, index2 = 2, index3 = 0;

            for (int j = 0; j < count; j++) {
                final int vertex3;
                if (verts != null) {
                    vertex3 = verts[vertsIndex++] * stride;
                }
                else {
                    vertex3 = vertsIndex++ * stride;
                }

                switch (vertexFormat) {
                    case 0:
                        scratchVectors[index3].setValues(verts8[vertex3], verts8[vertex3 + 1], three ? verts8[vertex3 + 2] : 0);
                        break;

                    case 1:
                        scratchVectors[index3].setValues(verts16[vertex3], verts16[vertex3 + 1], three ? verts16[vertex3 + 2] : 0);
                        break;

                    case 66:
                        scratchVectors[index3].setValues(verts27[vertex3] * sfixed27, verts27[vertex3 + 1] * sfixed27, three ? verts27[vertex3 + 2] * sfixed27 : 0);
                        break;

                    case 4:
                        scratchVectors[index3].setValues(verts32[vertex3], verts32[vertex3 + 1], three ? verts32[vertex3 + 2] : 0);
                        break;
                }

                final Vec3 scratch2;
                final Vec3 scratch3;
                // Odd strip triangles have reversed winding, so their last two vertices are
                // swapped to keep the same front face for the back-face test; strip a, b, c, d
                // gives (a, b, c) and (b, d, c).
                if ((j & 1) == 0) {
                    scratch2 = scratchVectors[index2];
                    scratch3 = scratchVectors[index3];
                }
                else {
                    scratch2 = scratchVectors[index3];
                    scratch3 = scratchVectors[index2];
                }

                // Passing null here skips the point; it is computed by a second call only when
                // this triangle becomes the new nearest.
                float dist = intersectRayTriangle(scratchVectors[index1], scratch2, scratch3, origin, direction, null);
                if (dist < distOfIntersect) {
                    distOfIntersect = dist;
                    if (outIntersectionPoint != null) {
                        intersectRayTriangle(scratchVectors[index1], scratch2, scratch3, origin, direction, outIntersectionPoint);
                    }

                    // vertexIndexArray is read at the newest vertex's stride-scaled offset;
                    // anything that is not a byte array is cast to short[].
                    if (outVertexOfOrigin != null && vertexIndexArray != null) {
                        if (vertexIndexArray instanceof byte[]) {
                            outVertexOfOrigin.setFromBytes((byte[]) vertexIndexArray, vertex3);
                        }
                        else {
                            outVertexOfOrigin.setFromShorts((short[]) vertexIndexArray, vertex3);
                        }
                    }
                }

                // The new vertex's slot becomes the middle one and the oldest is freed for the
                // next read; starting from 1, 2, 0 the order becomes 2, 0, 1.
                int t = index1;
                index1 = index2;
                index2 = index3;
                index3 = t;
            }
        }

        return distOfIntersect;
    }

    /**
     * Swaps the first two indices of each triple in place, reversing every triangle's winding so
     * intersectRayTriangle treats front and back faces the other way round. The length must be a
     * multiple of 3, or the last partial triple overruns.
     */
    public static void flipTriangleWinding(final short[] triangles) {
        final int max = triangles.length;
        for (int i = 0; i < max; i += 3) {
            final short temp = triangles[i];
            triangles[i] = triangles[i + 1];
            triangles[i + 1] = temp;
        }
    }
}
