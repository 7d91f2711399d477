/*
 * Circle in the XY plane defined by a center and a radius. It can be mapped between two
 * rectangles, moved by a Transform, translated and copied; Z inputs are dropped throughout.
 */
package com.nornetor.geometry;

import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;

public class Circle extends Shape2D
{
    private static final Vec3 scratch = new Vec3();
    private static final float[] tmpPos = new float[2];

    private static ShapeStack pool = new ShapeStack(8);

    public float centerX;
    public float centerY;
    public float radius;

    public Circle() { }

    public Circle(Circle other)
    {
        copyFrom(other);
    }

    public void copyFrom(Circle other)
    {
        centerX = other.centerX;
        centerY = other.centerY;
        radius = other.radius;
    }

    @Override
    public final float area()
    {
        // Example: radius 2 gives about 12.566.
        return (float) Math.PI * radius * radius;
    }

    @Override
    public final void expandToFitShape(GeometricShape shape)
    {
        // Another circle replaces this one's values; other shape types go to the base class.
        if (shape instanceof Circle)
            copyFrom((Circle) shape);
        else
            super.expandToFitShape(shape);
    }

    @Override
    public final void transformBetween(Shape2D sourceMask, Rect2 from, Rect2 to)
    {
        // sourceMask must be a Circle or the cast throws. A zero width or height in from makes the
        // scale infinite or NaN.
        Circle otherCircle = (Circle) sourceMask;

        float scaleX = to.getWidth() / from.getWidth();
        float scaleY = to.getHeight() / from.getHeight();

        // Example: from X [0,10] and to X [0,20] give scaleX 2, so center 5 maps to 10 and radius
        // 1 becomes 2.
        centerX = to.minX + ((otherCircle.centerX - from.minX) * scaleX);
        centerY = to.minY + ((otherCircle.centerY - from.minY) * scaleY);

        // the radius follows the horizontal scale
        radius = otherCircle.radius * scaleX;
    }

    @Override
    public void transform(Transform t)
    {
        int flags = t.getDirtyFlags();

        // With no dirty flags the circle is left as it is.
        if (flags != 0)
        {
            scratch.x = centerX;
            scratch.y = centerY;
            // The center is passed as a 3D point with z set to 0, and the z result is discarded.
            scratch.z = 0;

            t.accumulateInto(scratch, 1);

            centerX = scratch.x;
            centerY = scratch.y;

            // The radius changes only when flag bit 2 is set, and then it is multiplied by the
            // secondary weight.
            if ((flags & 2) != 0)
                radius *= t.getSecondaryWeight();
        }
    }

    @Override
    public void translate(float offsetX, float offsetY, float offsetZ)
    {
        // The Z offset is ignored because the circle has no Z.
        centerX += offsetX;
        centerY += offsetY;
    }

    @Override
    public Object copy()
    {
        return new Circle(this);
    }
}
