/*
 * Static helpers for polylines stored as flat x,y float arrays. They resample with Spline, split a
 * path into growing prefixes, and fit a run of points to a reference rectangle's diagonal before
 * centering it on the origin. centroid and scratchBounds are shared static scratch objects that
 * each call overwrites.
 */
package com.nornetor.b.ak.b.path;

import com.nornetor.geometry.Rect2;
import com.nornetor.geometry.Spline;
import com.nornetor.render.vecmath.Vec2Math;

public class PathSmoother
{
    private static float smallThreshold = 200f;
    private static float largeThreshold = 400f;
    private static float tension = 0.4f;
    private static float scale = 1f;

    private static final float[] buffer = new float[1000];
    private static final float[] centroid;
    private static final Rect2 scratchBounds;

    static
    {
        centroid = Vec2Math.create();
        scratchBounds = new Rect2();
    }

    /**
     * Scales about (ox, oy) by shifting to that origin, scaling and shifting back; a factor of 2
     * about (10, 20) moves (110, 20) to (210, 20).
     */
    private static void transformSegment(float[] pts, int size, float sx, float sy, float ox, float oy)
    {
        Vec2Math.addRange(pts, 0, size, -ox, -oy);
        Vec2Math.scaleRange(pts, 0, size, sx, sy);
        Vec2Math.addRange(pts, 0, size, ox, oy);
    }

    public static void smoothPath(float[] pts, int count, Rect2 bMax)
    {
        // Fitting must come before centering, because alignCurve scales about the bounding box's
        // min corner.
        alignCurve(pts, count, bMax);

        // Center the points around their average
        Vec2Math.average(centroid, pts, count);
        Vec2Math.addRange(pts, 0, count, -centroid[0], -centroid[1]);
    }

    protected static float[] resample(float[] pts, int n)
    {
        float[] out = new float[n * 2];
        Spline.resample(pts, pts.length / 2, out, n, 2);
        return out;
    }

    protected static float[][] splitPath(float[] pts, float maxLen)
    {
        int segs = countSegments(pts, maxLen);
        // Holds prefixes of 2 up to segs points. A length of 450 with maxLen 200 gives segs 3 and
        // prefixes of 4 and 6 floats; a path shorter than maxLen gives segs 1 and an empty result.
        float[][] wrap = new float[segs - 1][];

        float[] resampled = resample(pts, segs);

        for (int i = 1; i < segs; i++)
        {
            float[] split = new float[(i + 1) * 2];
            System.arraycopy(resampled, 0, split, 0, split.length);
            wrap[i - 1] = split;
        }

        return wrap;
    }

    protected static int countSegments(float[] pts, float s1)
    {
        // Computes floor(length / s1) + 1, so 450 / 200 gives 3.
        return (int) (Spline.polylineLength(pts, 0, pts.length / 2, null, false) / s1) + 1;
    }

    // Scales the points so that their bounding diagonal matches the one of refRect
    private static void alignCurve(float[] pts, int offset, Rect2 refRect)
    {
        Rect2 curve = scratchBounds;
        curve.initExpandToFit();
        curve.includePoints(pts, 0, offset);

        float w1 = refRect.getWidth();
        float h1 = refRect.getHeight();
        float w2 = curve.getWidth();
        float h2 = curve.getHeight();
        // Example: a 1000 by 1000 reference (diagonal about 1414.2) and a 30 by 40 curve (diagonal
        // 50) give f about 28.28.
        float f = (float) (Math.sqrt(w1 * w1 + h1 * h1) / Math.sqrt(w2 * w2 + h2 * h2));

        transformSegment(pts, offset, f, f, curve.minX, curve.minY);
    }
}
