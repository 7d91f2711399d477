/*
 * Holds a bounding rectangle and two step limits, and builds PathSubdivider objects from flat x,y
 * point arrays. createPath passes minStep as the split spacing and maxStep as the resample spacing
 * used by subdivide.
 */
package com.nornetor.b.ak.b.path;

import com.nornetor.geometry.Rect2;

@SuppressWarnings("unused")
public class PathFactory
{
    private final Rect2 bounds = new Rect2();
    private final float minStep;
    private final float maxStep;
    private float step;
    private float scale;
    private float tension;
    private float smoothing;

    /**
     * Defaults in argument order: bounds Rect2(0, 0, 1000, 1000), minStep 200, maxStep 5, step
     * 200, scale 400, tension 0.4, smoothing 1.
     */
    public PathFactory()
    { this(
            new Rect2(0, 0, 1000, 1000),
            200, 5, 200,
            400f,
            0.4f, 1f
        ); }

    public PathFactory(
                Rect2 bounds,
                float minStep, float maxStep, float step,
                float scale, float tension, float smoothing
    )
    {
        this.bounds.copyFrom(bounds);
        this.minStep = minStep;
        this.maxStep = maxStep;
        this.step = step;
        this.scale = scale;
        this.tension = tension;
        this.smoothing = smoothing;
    }

    public PathSubdivider createPath(float[] pts, boolean subdivide)
    {
        // Because bounds is never null here, the constructor already smooths one whole-path copy;
        // subdivide, when requested, replaces that copy with prefix sub-paths.
        PathSubdivider pathSubdivider = new PathSubdivider(pts, bounds);
        if (subdivide) {
            pathSubdivider.subdivide(bounds, minStep, maxStep);
        }
        return pathSubdivider;
    }
}
