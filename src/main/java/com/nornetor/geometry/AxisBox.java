/*
 * Axis-aligned 3D box stored as six public min/max floats and used as a bounding volume. A box is
 * usually reset with initExpandToFit to an inverted empty state and then grown from points, vertex
 * arrays or other boxes. It can then be overlapped, clipped, interpolated, moved by transforms and
 * hit-tested with rays. Ray tests and setTransformed write into static scratch vectors and the
 * axisState array inherited from Bounds, which all boxes share, so these calls must not run at the
 * same time on different threads. Temporary boxes come from a static stack pool through obtain and
 * go back through recycle in reverse order.
 */
package com.nornetor.geometry;

import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformUniformScale;
import com.nornetor.render.vecmath.Vec3;

public class AxisBox extends Bounds
{
    /**
     * One instance visible to every caller, so any change made to it is seen by all of them.
     */
    public static final AxisBox SHARED = new AxisBox();

    /**
     * Candidate hit point built inside rayIntersect and copied out only after it passes the in-box
     * checks.
     */
    private static final Vec3 tmpHit = new Vec3();
    /**
     * Per axis, the face coordinate that rayIntersect aims at when the ray origin lies outside the
     * box on that axis.
     */
    private static final Vec3 tmpClamp = new Vec3();

    // per-axis classification of the ray origin for ray intersections
    private static final int STATE_HIGH = 0;
    private static final int STATE_LOW = 1;
    private static final int STATE_MIDDLE = 2;

    // scratch vectors for the intermediate results
    private static final Vec3 tmpA = new Vec3();
    private static final Vec3 tmpB = new Vec3();

    /**
     * Bit flags combined by outcode; each is a distinct power of two, so several can be set at
     * once.
     */
    private static final int OUTCODE_INVALID = 2;
    private static final int OUTCODE_DEGENERATE = 1;
    private static final int OUTCODE_INFINITE = 4;
    private static final int OUTCODE_UNSPECIFIED = 16;

    /**
     * Stack of reusable boxes shared by obtain and recycle.
     */
    private static ShapeStack pool = new ShapeStack(16);

    /**
     * After initExpandToFit each min is Float.MAX_VALUE and each max is -Float.MAX_VALUE, so the
     * first point included sets both ends of every axis.
     */
    public float minX;
    public float minY;
    public float minZ;
    public float maxX;
    public float maxY;
    public float maxZ;

    public AxisBox() { }

    /**
     * Goes through setFromXY, so the Z range is fixed at 0 to 0.1 whatever the caller wants.
     */
    public AxisBox(float minX, float minY, float maxX, float maxY)
    {
        setFromXY(minX, minY, maxX, maxY);
    }

    public AxisBox(AxisBox copy)
    {
        minX = copy.minX;
        minY = copy.minY;
        minZ = copy.minZ;
        maxX = copy.maxX;
        maxY = copy.maxY;
        maxZ = copy.maxZ;
    }

    /**
     * When pushNew yields null, a new box is created and passed to replaceTop, and its return
     * value becomes the result. Callers pair each obtain with a later recycle, the way push pairs
     * with pop.
     */
    public static AxisBox obtain()
    {
        ShapeStack pool = AxisBox.pool;

        AxisBox result = (AxisBox) pool.pushNew();

        if (result == null)
            result = (AxisBox) pool.replaceTop(new AxisBox());

        return result;
    }

    /**
     * Pops the most recently obtained box; it does not take the box as an argument, so the order
     * of calls is what matters.
     */
    public static void recycle()
    {
        pool.pop();
    }

    /**
     * Grows this box in place to the union of both boxes. Starting from the initExpandToFit state,
     * the first call simply takes the other box's extents.
     */
    public final void includeBox(AxisBox other)
    {
        if (other.minX < minX)
            minX = other.minX;
        if (other.minY < minY)
            minY = other.minY;
        if (other.minZ < minZ)
            minZ = other.minZ;

        if (other.maxX > maxX)
            maxX = other.maxX;
        if (other.maxY > maxY)
            maxY = other.maxY;
        if (other.maxZ > maxZ)
            maxZ = other.maxZ;
    }

    /**
     * Same union as includeBox, but it takes raw extents and needs no AxisBox object.
     */
    public final void includeExtents(float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
    {
        if (minX < this.minX)
            this.minX = minX;
        if (minY < this.minY)
            this.minY = minY;
        if (minZ < this.minZ)
            this.minZ = minZ;

        if (maxX > this.maxX)
            this.maxX = maxX;
        if (maxY > this.maxY)
            this.maxY = maxY;
        if (maxZ > this.maxZ)
            this.maxZ = maxZ;
    }

    /**
     * Axis 1 is Y, 2 is Z, and any other value, including 0 or out-of-range numbers, falls to X.
     * setMax, getMin, getMax, getSize and resizeAxis use the same mapping.
     */
    public final void setMin(int axis, float val)
    {
        switch(axis)
        {
            case 1:

                minY = val;

                break;

            case 2:

                minZ = val;

                break;

            default:

                minX = val;

                break;
        }
    }

    public final void setMax(int axis, float val)
    {
        switch(axis)
        {
            case 1:

                maxY = val;

                break;

            case 2:

                maxZ = val;

                break;

            default:

                maxX = val;

                break;
        }
    }

    public final float getMin(int axis)
    {
        switch(axis)
        {
            case 1: return minY;
            case 2: return minZ;
            default: return minX;
        }
    }

    public final float getMax(int axis)
    {
        switch(axis)
        {
            case 1: return maxY;
            case 2: return maxZ;
            default: return maxX;
        }
    }

    /**
     * Half of each side length, for example minX -1 and maxX 3 give x = 2.
     */
    public final void getHalfExtents(Vec3 result)
    {
        result.x = (maxX - minX) / 2;
        result.y = (maxY - minY) / 2;
        result.z = (maxZ - minZ) / 2;
    }

    public final void setMinMax(float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
    {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /**
     * Returns false as soon as one axis separates the boxes. For example, this box on X [1,2] and
     * the other on X [0,1] gives minX 1 >= 1, so they count as apart.
     */
    public final boolean overlaps(AxisBox other)
    {
        return !(minX >= other.maxX) &&
               !(maxX < other.minX) &&
               !(minY >= other.maxY) &&
               !(maxY < other.minY) &&
               !(minZ >= other.maxZ) &&
               !(maxZ < other.minZ);
    }

    /**
     * Scales about the origin, not the center: X [1,2] scaled by 2 becomes [2,4], so the center
     * moves from 1.5 to 3.
     */
    public final void scale(float scaleX, float scaleY, float scaleZ)
    {
        minX *= scaleX;
        minY *= scaleY;
        minZ *= scaleZ;

        maxX *= scaleX;
        maxY *= scaleY;
        maxZ *= scaleZ;
    }

    /**
     * Keeps the center fixed and splits the change between both ends. For example, a width of 2
     * resized to 4 gives diff 1, so min drops by 1 and max rises by 1.
     */
    public final void resizeAxis(int axis, float newSize)
    {
        float diff = (newSize - getSize(axis)) / 2;

        switch(axis)
        {
            case 1:

                minY -= diff;
                maxY += diff;

                break;

            case 2:

                minZ -= diff;
                maxZ += diff;

                break;

            default:

                minX -= diff;
                maxX += diff;

                break;
        }
    }

    /**
     * Exact float comparison with no tolerance; a NaN coordinate makes the boxes unequal even to
     * themselves.
     */
    public final boolean equalsBox(AxisBox other)
    {
        return minX == other.minX && minY == other.minY && minZ == other.minZ && maxX == other.maxX && maxY == other.maxY && maxZ == other.maxZ;
    }

    public final void copyFrom(AxisBox other)
    {
        minX = other.minX;
        minY = other.minY;
        minZ = other.minZ;
        maxX = other.maxX;
        maxY = other.maxY;
        maxZ = other.maxZ;
    }

    /**
     * Clips this box to the overlap region. When the boxes do not overlap, this box is left
     * unchanged and the method returns false.
     */
    public final boolean intersect(AxisBox other)
    {
        boolean doesIntersect;

        if (overlaps(other))
        {
            minX = minX > other.minX ? minX : other.minX;
            minY = minY > other.minY ? minY : other.minY;
            minZ = minZ > other.minZ ? minZ : other.minZ;

            maxX = maxX < other.maxX ? maxX : other.maxX;
            maxY = maxY < other.maxY ? maxY : other.maxY;
            maxZ = maxZ < other.maxZ ? maxZ : other.maxZ;

            doesIntersect = true;
        }
        else
            doesIntersect = false;

        return doesIntersect;
    }

    @Override
    public final boolean intersect(GeometricShape shape)
    {
        // Box-to-box clipping is done here; any other shape is handled by the base class.
        return shape instanceof AxisBox ? intersect((AxisBox) shape) : super.intersect(shape);
    }

    // 0 when the boxes are apart on some axis, 1 when the other box spans this one on some axis, 2 for any other overlap
    public int containment(AxisBox other)
    {
        // Starts at 2 and checks X, then Y, then Z. A separated axis sets 0 and stops the nesting,
        // overwriting a 1 set by an earlier spanned axis. Example: the other box spans this one on
        // X but is apart on Z, which gives 0. Touching faces do not count as separated, because
        // the tests use strict less-than.
        int result = 2;

        if (!(maxX < other.minX) && !(other.maxX < minX))
        {
            if (other.minX <= minX && other.maxX >= maxX)
                result = 1;

            if (!(maxY < other.minY) && !(other.maxY < minY))
            {
                if (other.minY <= minY && other.maxY >= maxY)
                    result = 1;

                if (!(maxZ < other.minZ) && !(other.maxZ < minZ))
                {
                    if (other.minZ <= minZ && other.maxZ >= maxZ)
                        result = 1;
                }
                else
                    result = 0;
            }
            else
                result = 0;
        }
        else
            result = 0;

        return result;
    }

    public final float getWidth()
    {
        return maxX - minX;
    }

    public final float getHeight()
    {
        return maxY - minY;
    }

    public final float getDepth()
    {
        return maxZ - minZ;
    }

    public final float getSize(int axis)
    {
        switch(axis)
        {
            case 1:

                return getHeight();

            case 2:

                return getDepth();

            default:

                return getWidth();
        }
    }

    /**
     * minBox serves as the frame and maxBox supplies factors. For example, minBox X [10,20] with
     * maxBox.minX 0.5 sets minX to 15.
     */
    public final void setLerpBoxes(AxisBox minBox, AxisBox maxBox)
    {
        minX = minBox.lerpX(maxBox.minX);
        minY = minBox.lerpY(maxBox.minY);
        minZ = minBox.lerpZ(maxBox.minZ);

        maxX = minBox.lerpX(maxBox.maxX);
        maxY = minBox.lerpY(maxBox.maxY);
        maxZ = minBox.lerpZ(maxBox.maxZ);
    }

    /**
     * Each argument is a 0-to-1 style factor into from's range on that axis, not a coordinate.
     */
    public final void setLerpFactors(AxisBox from, float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
    {
        this.minX = from.lerpX(minX);
        this.minY = from.lerpY(minY);
        this.minZ = from.lerpZ(minZ);

        this.maxX = from.lerpX(maxX);
        this.maxY = from.lerpY(maxY);
        this.maxZ = from.lerpZ(maxZ);
    }

    /**
     * An amount of 0 gives minX and 1 gives maxX; values outside 0 to 1 extrapolate past the box.
     */
    public final float lerpX(float amount)
    {
        return minX + amount * (maxX - minX);
    }

    public final float lerpY(float amount)
    {
        return minY + amount * (maxY - minY);
    }

    public final float lerpZ(float amount)
    {
        return minZ + amount * (maxZ - minZ);
    }

    /**
     * Mirrors X and Y through the origin, swapping ends so that min stays below max; the
     * temporaries keep the old mins before they are overwritten. The Z range is not touched.
     */
    public void negate()
    {
        float tempMinX = -minX;
        float tempMinY = -minY;

        minX = -maxX;
        maxX = tempMinX;
        minY = -maxY;
        maxY = tempMinY;
    }

    @Override
    public final void translate(float offsetX, float offsetY, float offsetZ)
    {
        minX += offsetX;
        minY += offsetY;
        minZ += offsetZ;

        maxX += offsetX;
        maxY += offsetY;
        maxZ += offsetZ;
    }

    /**
     * -Float.MAX_VALUE is the lowest finite float; Float.MIN_VALUE would be the smallest positive
     * value, which is wrong for this purpose.
     */
    @Override
    public final void initExpandToFit()
    {
        minX = Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        minZ = Float.MAX_VALUE;

        maxX = -Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        maxZ = -Float.MAX_VALUE;
    }

    @Override
    public final boolean isExpanded()
    {
        // Only minX is checked. Any finite point or box included after initExpandToFit lowers
        // minX, so this turns true.
        return minX != Float.MAX_VALUE;
    }

    /**
     * Only X and Y come from the arguments; Z is set to the fixed slab from 0 to 0.1.
     */
    public final void setFromXY(float minX, float minY, float maxX, float maxY)
    {
        this.minX = minX;
        this.minY = minY;
        minZ = 0;
        this.maxX = maxX;
        this.maxY = maxY;
        maxZ = 1 / 10f;
    }

    public final void setFromRect(Rect2 rect)
    {
        minX = rect.minX;
        minY = rect.minY;
        minZ = 0;

        maxX = rect.maxX;
        maxY = rect.maxY;
        maxZ = 1 / 10f;
    }

    /**
     * Empties the X and Y ranges for later expansion while keeping the fixed Z slab from 0 to 0.1.
     */
    public final void resetXY()
    {
        minX = Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        minZ = 0;
        maxX = -Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        maxZ = 1 / 10f;
    }

    public final float getMaxX()
    {
        return maxX;
    }

    public final float getMinY()
    {
        return minY;
    }

    public final float getMaxY()
    {
        return maxY;
    }

    public final float getMinZ()
    {
        return minZ;
    }

    public final float getMaxZ()
    {
        return maxZ;
    }

    @Override
    public final float centerX()
    {
        return (minX + maxX) * 0.5f;
    }

    @Override
    public final float centerY()
    {
        return (minY + maxY) * 0.5f;
    }

    @Override
    public final float centerZ()
    {
        return (minZ + maxZ) * 0.5f;
    }

    /**
     * Builds a bit set from a box's extents. Example: right after initExpandToFit, minX > maxX
     * sets 4, and minX == Float.MAX_VALUE sets 2, so the result is 6.
     */
    public static int outcode(float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
    {
        int result = 0;

        // A NaN or negative-infinite minX takes precedence, and the inverted-range check is then
        // skipped.
        if (Float.isNaN(minX) || minX == Float.NEGATIVE_INFINITY)
            result |= OUTCODE_UNSPECIFIED;
        else if (minX > maxX || minY > maxY || minZ > maxZ)
            result |= OUTCODE_INFINITE;

        if (minX == Float.MAX_VALUE || maxX == Float.MAX_VALUE || minY == Float.MAX_VALUE || maxY == Float.MAX_VALUE || minZ == Float.MAX_VALUE || maxZ == Float.MAX_VALUE)
            result |= OUTCODE_INVALID;

        // Set only when the box has zero size on all three axes.
        if (minX == maxX && minY == maxY && minZ == maxZ)
            result |= OUTCODE_DEGENERATE;

        return result;
    }

    public final int getOutcode()
    {
        return outcode(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // distance along the ray to the box (0 when starting inside), or Float.MAX_VALUE on a miss; the hit point goes into hit if given
    public final float rayIntersect(Ray3D ray, Vec3 hit)
    {
        // Float.MAX_VALUE is the miss value returned by each early exit.
        float result = Float.MAX_VALUE;
        float sol_d;
        int sol_i = -1;
        boolean is_inside = true;
        Vec3 minB = tmpClamp;
        float s;

        // Each axis is classified as below, above or inside the slab; an outside axis records the
        // nearer face in minB and marks the origin as outside.
        if (ray.posX < minX)
        {
            minB.x = minX;
            axisState[0] = STATE_LOW;

            is_inside = false;
        }
        else if (ray.posX > maxX)
        {
            minB.x = maxX;
            axisState[0] = STATE_HIGH;

            is_inside = false;
        }
        else
            axisState[0] = STATE_MIDDLE;

        if (ray.posY < minY)
        {
            minB.y = minY;
            axisState[1] = STATE_LOW;

            is_inside = false;
        }
        else if (ray.posY > maxY)
        {
            minB.y = maxY;
            axisState[1] = STATE_HIGH;

            is_inside = false;
        }
        else
            axisState[1] = STATE_MIDDLE;

        if (ray.posZ < minZ)
        {
            minB.z = minZ;
            axisState[2] = STATE_LOW;

            is_inside = false;
        }
        else if (ray.posZ > maxZ)
        {
            minB.z = maxZ;
            axisState[2] = STATE_HIGH;

            is_inside = false;
        }
        else
            axisState[2] = STATE_MIDDLE;

        // if point inside all planes
        if (is_inside)
        {
            if (hit != null)
                hit.setValues(ray.posX, ray.posY, ray.posZ);

            sol_d = 0;
        }
        // check non-middle planes
        else
        {
            // For each outside axis, the distance to its face is (face - origin) / direction. Axes
            // whose direction is zero are skipped, since that ray never reaches the face.
            if (axisState[0] != STATE_MIDDLE && ray.dirX != 0)
            {
                sol_d = (minB.x - ray.posX) / ray.dirX;

                sol_i = 0;
            }
            else
                sol_d = Float.MAX_VALUE;

            if (axisState[1] != STATE_MIDDLE && ray.dirY != 0)
            {
                s = (minB.y - ray.posY) / ray.dirY;

                // The sol_i check is needed because sol_d may still hold the Float.MAX_VALUE
                // placeholder, which no real s could exceed. The largest distance wins, because
                // the ray enters the box only after crossing its last face.
                if (sol_i == -1 || s > sol_d)
                {
                    sol_d = s;
                    sol_i = 1;
                }
            }

            if (axisState[2] != STATE_MIDDLE && ray.dirZ != 0)
            {
                s = (minB.z - ray.posZ) / ray.dirZ;

                if (sol_i == -1 || s > sol_d)
                {
                    sol_d = s;
                    sol_i = 2;
                }
            }

            // check final candidate actually inside box
            if (sol_i != -1 && sol_d >= 0)
            {
                // The winning axis lies exactly on its face, and the other two axes are projected
                // and must fall inside the box. Example: box [0,1]^3, origin (-2,0.5,0.5) and
                // direction (1,0,0) give a distance of 2 and a hit at (0,0.5,0.5).
                if (sol_i != 0)
                {
                    tmpHit.x = ray.posX + sol_d * ray.dirX;

                    if (tmpHit.x < minX || tmpHit.x > maxX)
                        return result;
                }
                else
                    tmpHit.x = minB.x;

                if (sol_i != 1)
                {
                    tmpHit.y = ray.posY + sol_d * ray.dirY;

                    if (tmpHit.y < minY || tmpHit.y > maxY)
                        return result;
                }
                else
                    tmpHit.y = minB.y;

                if (sol_i != 2)
                {
                    tmpHit.z = ray.posZ + sol_d * ray.dirZ;

                    if (tmpHit.z < minZ || tmpHit.z > maxZ)
                        return result;
                }
                else
                    tmpHit.z = minB.z;

                if (hit != null)
                    hit.set(tmpHit);
            }
            else
                return result;
        }

        // sol_d is 0 when the origin is inside, or the entry distance when the ray hits from
        // outside.
        return sol_d;
    }

    @Override
    public final void expandToFitPointF(float x, float y, float z)
    {
        if (x < minX)
            minX = x;
        if (y < minY)
            minY = y;
        if (z < minZ)
            minZ = z;

        if (x > maxX)
            maxX = x;
        if (y > maxY)
            maxY = y;
        if (z > maxZ)
            maxZ = z;
    }

    @Override
    public final void extendWithUBytes(short[] indices, byte[] verts, int start, int end, int components, int stride)
    {
        float z = 0;

        // With null indices, vertex start..end-1 is read directly; otherwise indices chooses the
        // vertex. stride counts array elements. With fewer than three components, z stays 0.
        for (; start < end; start++)
        {
            int index = (indices == null ? start : indices[start]) * stride;

            float x = verts[index];
            float y = verts[index + 1];

            if (components >= 3)
                z = verts[index + 2];

            expandToFitPointF(x, y, z);
        }
    }

    @Override
    public final void extendWithIntegers(short[] indices, int[] verts, int start, int end, int components, int stride)
    {
        float z = 0;

        for (; start < end; start++)
        {
            int index = (indices == null ? start : indices[start]) * stride;

            // 16.16 fixed point values
            float x = verts[index] * 1.5258789e-05f;
            // Example: a raw int of 98304 times 1.5258789e-05 gives 1.5.
            float y = verts[index + 1] * 1.5258789e-05f;

            if (components >= 3)
                z = verts[index + 2] * 1.5258789e-05f;

            expandToFitPointF(x, y, z);
        }
    }

    @Override
    public final void extendWithShorts(short[] indices, short[] verts, int start, int end, int components, int stride)
    {
        float z = 0;

        for (; start < end; start++)
        {
            // Same walk as extendWithUBytes, but reading short values.
            int index = (indices == null ? start : indices[start]) * stride;

            float x = verts[index];
            float y = verts[index + 1];

            if (components >= 3)
                z = verts[index + 2];

            expandToFitPointF(x, y, z);
        }
    }

    @Override
    public final Object copy()
    {
        // Returns a new box with the same six extents.
        return new AxisBox(this);
    }

    public final void setZero()
    {
        minX = 0;
        minY = 0;
        minZ = 0;

        maxX = 0;
        maxY = 0;
        maxZ = 0;
    }

    @Override
    public final void expandToFitShape(GeometricShape shape)
    {
        // Another AxisBox replaces this box's extents; other shape types go to the base class.
        if (shape instanceof AxisBox)
            copyFrom((AxisBox) shape);
        else
            super.expandToFitShape(shape);
    }

    /**
     * Cube with side 2 * radius around the point, for example radius 1 at the origin gives [-1,1]
     * on each axis.
     */
    public final void setFromCenter(float x, float y, float z, float radius)
    {
        minX = x - radius;
        minY = y - radius;
        minZ = z - radius;

        maxX = x + radius;
        maxY = y + radius;
        maxZ = z + radius;
    }

    public final void setTransformed(AxisBox other, Transform t)
    {
        // With no dirty flags the other box is included unchanged. Otherwise its center is moved
        // by the transform, its half extents may be rescaled, and the resulting two corners are
        // added. It grows this box rather than overwriting it, so callers initialize it first.
        int flags = t.getDirtyFlags();

        if (flags == 0)
            includeBox(other);
        else
        {
            // Uses the static scratchA and scratchB from Bounds, so another Bounds call made in
            // between would overwrite them.
            other.getCenter(scratchA);
            other.getHalfExtents(scratchB);

            // handle position offset
            t.accumulateInto(scratchA, 1);

            // if possible, handle size scaling
            if ((flags & 6) != 0)
                t.getVectorInto(scratchB);

            // include using the translated half extents
            expandToFitPointF(scratchA.x - scratchB.x, scratchA.y - scratchB.y, scratchA.z - scratchB.z);
            expandToFitPointF(scratchA.x + scratchB.x, scratchA.y + scratchB.y, scratchA.z + scratchB.z);
        }
    }

    public final void getCenter(Vec3 result)
    {
        result.x = (minX + maxX) * 0.5f;
        result.y = (minY + maxY) * 0.5f;
        result.z = (minZ + maxZ) * 0.5f;
    }

    @Override
    public final void transform(Transform t)
    {
        // A uniform scale-and-offset transform is applied directly to all six extents; other
        // transforms use the base class, which only moves the center.
        if (t instanceof TransformUniformScale)
            applyScaleOffset((TransformUniformScale) t);
        else
            super.transform(t);
    }

    public final void applyScaleOffset(TransformUniformScale transform)
    {
        // Scales first, then offsets. For example, scale 2 and offsetX 1 turn X [0,1] into [1,3].
        float scale = transform.scale;

        minX = (minX * scale) + transform.offsetX;
        maxX = (maxX * scale) + transform.offsetX;

        minY = (minY * scale) + transform.offsetY;
        maxY = (maxY * scale) + transform.offsetY;

        minZ = (minZ * scale) + transform.offsetZ;
        maxZ = (maxZ * scale) + transform.offsetZ;
    }
}
