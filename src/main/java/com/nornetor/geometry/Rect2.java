/*
 * Axis-aligned rectangle in the XY plane with public min and max corners, used as 2D bounds. It
 * grows by including points, rects, circles and polygons, usually after initExpandToFit. It also
 * maps between rectangles, scales and translates, and converts from an AxisBox. A static polygon
 * built from corner signs is prepared when the class loads, and temporary rects come from a static
 * stack pool through obtain or fromBox and go back through recycle.
 */
package com.nornetor.geometry;

import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;

public class Rect2 extends Shape2D
{
    private static final float[] cornerBuffer = new float[8];

    /**
     * Four (x,y) unit pairs, one per side, each pointing along a single axis.
     */
    static final float[] edgeSigns =
    {
        0, -1,
        1,  0,
        0,  1,
       -1,  0,
    };

    /**
     * Corner signs in the same order toCorners writes corners: (min,min), (max,min), (max,max),
     * (min,max).
     */
    private static final float[] cornerSigns =
    {
        -1, -1,
         1, -1,
         1,  1,
        -1,  1,
    };

    private static final Polygon2D polygon = new Polygon2D(cornerSigns);

    static
    {
        // pre-cache the corners
        polygon.getTransformedPoints();
    }

    /**
     * Stack of reusable rects used by obtain, fromBox, recycle and trimPool.
     */
    private static ShapeStack pool = new ShapeStack(8);

    private static final Vec3 scratch = new Vec3();

    /**
     * After initExpandToFit the mins are Float.MAX_VALUE and the maxes are -Float.MAX_VALUE, so
     * the first included point sets both ends.
     */
    public float minX;
    public float minY;

    public float maxX;
    public float maxY;

    public Rect2() { }

    public Rect2(float minX, float minY, float maxX, float maxY)
    {
        set(minX, minY, maxX ,maxY);
    }

    public Rect2(Rect2 other)
    {
        minX = other.minX;
        minY = other.minY;
        maxX = other.maxX;
        maxY = other.maxY;
    }

    public final void set(float minX, float minY, float maxX, float maxY)
    {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Copies only the X and Y extents and drops the box's Z.
     */
    public final void setFromBox(AxisBox box)
    {
        minX = box.minX;
        minY = box.minY;
        maxX = box.maxX;
        maxY = box.maxY;
    }

    /**
     * A null argument allocates 8 floats; a caller-supplied array needs at least 8 entries.
     */
    public final float[] toCorners(float[] result)
    {
        if (result == null)
            result = new float[8];

        result[0] = minX;
        result[1] = minY;
        result[2] = maxX;
        result[3] = minY;
        result[4] = maxX;
        result[5] = maxY;
        result[6] = minX;
        result[7] = maxY;

        return result;
    }

    /**
     * Widens this rect by the circle's bounding square without resetting it first, so the result
     * covers any earlier extents too.
     */
    public final void setFromCircle(Circle circle)
    {
        includeCircle(circle.centerX, circle.centerY, circle.radius);
    }

    public final float getCenterX()
    {
        return (minX + maxX) * 0.5f;
    }

    public final float getCenterY()
    {
        return (minY + maxY) * 0.5f;
    }

    @Override
    public final void expandToFitPointF(float x, float y, float z)
    {
        if (x < minX)
            minX = x;
        if (y < minY)
            minY = y;
        if (x > maxX)
            maxX = x;
        if (y > maxY)
            maxY = y;
    }

    /**
     * Other Shape2D types are ignored, and this rect is left unchanged for them.
     */
    public final void includeShape(Shape2D shape)
    {
        if (shape instanceof Rect2)
            includeRect((Rect2) shape);
        else if (shape instanceof Circle)
            setFromCircle((Circle) shape);
        else if (shape instanceof Polygon2D)
        {
            Polygon2D poly = (Polygon2D) shape;

            includePoints(poly.getPoints(), 0, poly.getPointCount());
        }
    }

    /**
     * index and count are measured in points, and each point is an x,y pair. Example: index 1 and
     * count 2 read floats 2 to 5.
     */
    public void includePoints(float[] points, int index, int count)
    {
        index *= 2;
        count = index + count * 2;

        while (index < count)
        {
            float x = points[index++];
            float y = points[index++];

            if (x < minX)
                minX = x;

            if (y < minY)
                minY = y;

            if (x > maxX)
                maxX = x;

            if (y > maxY)
                maxY = y;
        }
    }

    public final void includeRect(Rect2 rect)
    {
        if (rect.minX < minX)
            minX = rect.minX;
        if (rect.minY < minY)
            minY = rect.minY;
        if (rect.maxX > maxX)
            maxX = rect.maxX;
        if (rect.maxY > maxY)
            maxY = rect.maxY;
    }

    /**
     * Bounding square of the circle, for example center (0,0) and radius 1 give [-1,1] on both
     * axes.
     */
    public final void includeCircle(float centerX, float centerY, float radius)
    {
        include(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public final void include(float minX, float minY, float maxX, float maxY)
    {
        if (minX < this.minX)
            this.minX = minX;
        if (minY < this.minY)
            this.minY = minY;
        if (maxX > this.maxX)
            this.maxX = maxX;
        if (maxY > this.maxY)
            this.maxY = maxY;
    }

    public final boolean equalsRect(Rect2 rect)
    {
        return minX == rect.minX && minY == rect.minY && maxX == rect.maxX && maxY == rect.maxY;
    }

    /**
     * Scales about the origin, so the center moves unless it is at 0.
     */
    public final void scale(float scaleX, float scaleY)
    {
        minX *= scaleX;
        minY *= scaleY;
        maxX *= scaleX;
        maxY *= scaleY;
    }

    public final float getWidth()
    {
        return maxX - minX;
    }

    public final float getHeight()
    {
        return maxY - minY;
    }

    /**
     * An inverted rect, as after initExpandToFit, gives a product of two negative widths.
     */
    @Override
    public final float area()
    {
        return getWidth() * getHeight();
    }

    @Override
    public void translate(float offsetX, float offsetY, float offsetZ)
    {
        minX += offsetX;
        minY += offsetY;
        maxX += offsetX;
        maxY += offsetY;
    }

    @Override
    public Object copy()
    {
        return new Rect2(this);
    }

    public final void copyFrom(Rect2 rect2)
    {
        minX = rect2.minX;
        minY = rect2.minY;
        maxX = rect2.maxX;
        maxY = rect2.maxY;
    }

    @Override
    public final void expandToFitShape(GeometricShape shape)
    {
        if (shape instanceof Rect2)
            copyFrom((Rect2) shape);
        else
            super.expandToFitShape(shape);
    }

    @Override
    public final void transformBetween(Shape2D sourceMask, Rect2 from, Rect2 to)
    {
        // sourceMask must be a Rect2 or the cast throws. A zero width or height in from makes the
        // scale infinite or NaN.
        Rect2 other = (Rect2) sourceMask;

        // scale
        float scaleX = to.getWidth() / from.getWidth();
        float scaleY = to.getHeight() / from.getHeight();

        // transform
        minX = (to.minX + ((other.minX - from.minX) * scaleX));
        minY = (to.minY + ((other.minY - from.minY) * scaleY));
        maxX = (to.minX + ((other.maxX - from.minX) * scaleX));
        maxY = (to.minY + ((other.maxY - from.minY) * scaleY));
    }

    @Override
    public final void initExpandToFit()
    {
        minX = Float.MAX_VALUE;
        minY = Float.MAX_VALUE;

        maxX = -Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
    }

    @Override
    public final boolean isExpanded()
    {
        return minX != Float.MAX_VALUE;
    }

    @Override
    public void transform(Transform t)
    {
        // Scaling runs before translating, so the offset is not scaled. For example, X [1,2] with
        // scale 2 and offset 3 becomes [5,7].
        if ((t.getDirtyFlags() & 2) != 0)
            scale(t.getScale(0), t.getScale(1));

        // The Z component is passed on, but translate ignores it.
        if ((t.getDirtyFlags() & 1) != 0)
            translate(t.getComponent(0), t.getComponent(1), t.getComponent(2));
    }

    /**
     * Returns null for null input; otherwise a new, unpooled rect.
     */
    public static Rect2 copyOf(Rect2 rect2)
    {
        return rect2 == null ? null : new Rect2(rect2);
    }

    /**
     * Pops length entries from the pool in one call.
     */
    public static void trimPool(int length)
    {
        pool.popCount(length);
    }

    /**
     * The rect comes from the pool, so the caller pairs it with recycle.
     */
    public static Rect2 fromBox(AxisBox box)
    {
        Rect2 rect2 = Rect2.obtain();
        rect2.setFromBox(box);
        return rect2;
    }

    /**
     * When pushNew yields null, a new rect is created and passed to replaceTop, and its return
     * value becomes the result.
     */
    public static Rect2 obtain()
    {
        ShapeStack pool = Rect2.pool;

        Rect2 result = (Rect2) pool.pushNew();

        if (result == null)
            result = (Rect2) pool.replaceTop(new Rect2());

        return result;
    }

    public static void recycle()
    {
        // Pops the most recently obtained rect, so calls go in reverse order of obtain.
        pool.pop();
    }
}
