/*
 * Keeps the input points and a set of smoothed sub-paths derived from them. With a non-null bMax
 * the constructor fills subPaths with one smoothed version of the whole path. subdivide later
 * replaces it with prefixes that are each smoothed and resampled.
 */
package com.nornetor.b.ak.b.path;

import com.nornetor.geometry.Rect2;
import com.nornetor.array.ArrayUtils;

@SuppressWarnings("unused")
public class PathSubdivider
{
    private float[] points;
    private float[][] subPaths;

    protected PathSubdivider(float[] pts, Rect2 bMax)
    {
        points = (float[]) ArrayUtils.cloneArray(pts);

        if (bMax != null)
        {
            subPaths = new float[1][];
            subPaths[0] = (float[]) ArrayUtils.cloneArray(points);
            PathSmoother.smoothPath(subPaths[0], points.length / 2, bMax);
        }
    }

    public void subdivide(Rect2 bMax, float smallThreshold, float largeThreshold)
    {
        float[][] wrap = PathSmoother.splitPath(points, smallThreshold);

        for (int i = 0; i < wrap.length; i++)
        {
            float[] path = wrap[i];

            // bMax must be non-null here, since alignCurve reads its width and height.
            PathSmoother.smoothPath(path, path.length / 2, bMax);

            // Resamples at largeThreshold spacing; a prefix 450 long after smoothing, with
            // threshold 5, becomes 91 points.
            int numSegments = PathSmoother.countSegments(path, largeThreshold);
            wrap[i] = PathSmoother.resample(path, numSegments);
        }

        subPaths = wrap;
    }
}
