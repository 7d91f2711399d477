/*
 * Holds a 2D polygon as x, y pairs in points, with lazily computed edge normals, area and
 * centroid. Each derived value has a dirty flag. translate, transform and transformBetween set
 * these flags, and getTransformedPoints and area recompute a value only when its flag is set.
 * setFromData fills every value from a Rect2 at once. expandToFitShape overwrites this polygon
 * with the given shape rather than growing it.
 */
package com.nornetor.geometry;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.FloatArray;
import com.nornetor.array.IntArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec2Math;

public class Polygon2D extends Shape2D
{
	private static final float[] scratchCentroid = new float[2];

	private int pointCount;
	
	// x, y pairs of coordinates
	private float[] points;
	
	private boolean cacheDirty = true;

	// Edge normals, as x, y pairs
	private float[] transformedPoints;
	/**
	 * Set when transformedPoints no longer matches points; getTransformedPoints then recomputes
	 * the normals.
	 */
	private boolean transformedDirty = true;
	
	private float[] transformedCache;
	private float area, centroidX, centroidY;
		
	private boolean areaDirty = true;
	
	public Polygon2D(Polygon2D that) { copyFrom(that); }
	
	public Polygon2D(float[] source) {
		this(source, 0, source.length / 2);
	}
	
	/** Copy the given float data into this polygon's native data format. */
	public Polygon2D(float[] source, int offset, int pointCount) {
		int length = pointCount * 2;
		this.pointCount = pointCount;
		this.points = new float[length];
		// offset counts points, not floats, so it is doubled to index source.
		System.arraycopy(source, offset * 2, this.points, 0, length);
	}
	
	/**
	 * Uses the shoelace sums, wrapping the last point back to points[0] and points[1]. Example:
	 * the square (0,0),(1,0),(1,1),(0,1) gives cross terms 0, 1, 1, 0, so the area is 1, and the x
	 * and y sums are 3, giving the centroid 3/6 = 0.5 on each axis.
	 */
	public static float computeAreaAndCentroid
		(float[] points, int pointCount, int pointStride, float[] centroid) 
	{
		float a = 0f, x = 0f, y = 0f;
		
		for (int i = 0, idx = 0; i < pointCount; ++i, idx += pointStride) {
			float p0x, p0y, p1x, p1y;
			p0x = points[idx+0];
			p0y = points[idx+1];
			
			if (i < (pointCount - 1)) {
				p1x = points[idx+pointStride+0];
				p1y = points[idx+pointStride+1];
			} else {
				p1x = points[0];
				p1y = points[1];
			}
			
			float z = (p0x * p1y) - (p1x * p0y);
			a += z;
			x += (p1x + p0x) * z;
			y += (p1y + p0y) * z;
		}
		
		a = 0.5f * a;
		
		if (centroid != null) {
			// Clockwise order makes a negative, but the centroid is still right because its sums
			// change sign too; only the returned area takes the absolute value. A zero area gives
			// an infinite or NaN centroid.
			centroid[0] = x / (6f * a);
			centroid[1] = y / (6f * a);
		}
		
		return Math.abs(a);
	}	

	public static float[] computeNormals
		(float[] points, float[] normals, int pointCount) {
		if (normals == null)
			normals = new float[ pointCount * 2 ];

		for (int i = 0, idx = 0; i < pointCount; ++i, idx += 2) {
			float p0x, p0y, p1x, p1y;
		
			p0x = points[idx+0];
			p0y = points[idx+1];
			
			if (i < (pointCount - 1)) {
				p1x = points[idx+2+0];
				p1y = points[idx+2+1];
			} else {
				p1x = points[0];
				p1y = points[1];
			}
			
			// Compute the edge vector
			float tx = p1x - p0x, ty = p1y - p0y;
			
			float len = Vec2Math.length(tx, ty);
			// A zero-length edge gets (1, 0). Any other edge is rotated clockwise and normalized:
			// the edge (0,0) to (1,0) gives (0,-1), which points outward on a counter-clockwise
			// polygon.
			if (len == 0) { normals[idx+0] = 1; normals[idx+1] = 0; }
			else {
				// the edge vector rotated clockwise, normalized
				normals[idx+0] = ty / len;
				normals[idx+1] = -tx / len;
			}
		}
		
		return normals;
	}
	
	private final void updateArea() {
		area = computeAreaAndCentroid(points, pointCount, 2, scratchCentroid);
		centroidX = scratchCentroid[0];
		centroidY = scratchCentroid[1];
		areaDirty = false;
	}
	
	private static ShapeStack pointPool = new ShapeStack(8);
	
	private static final ObjectArray vertexBuffer = new ObjectArray(8, 8);
	private static final IntArray indexBuffer = new IntArray(8, 8);
	private static final FloatArray floatBuffer = new FloatArray(16, 16);
	
	public final void setFromData(Rect2 rect) {
		this.pointCount = 4;
		final int pointSize = this.pointCount * 2;
		// The array is kept if it already holds at least four points.
		if (this.points.length < pointSize)
			this.points = new float[pointSize];
		rect.toCorners(this.points);
		
		if (this.transformedPoints == null 
			|| this.transformedPoints.length < pointSize) {
			this.transformedPoints = new float[pointSize];
		}

		// The normals are copied from Rect2.edgeSigns instead of being computed, so they are
		// marked current.
		System.arraycopy
			(Rect2.edgeSigns, 0, this.transformedPoints, 0, pointSize);
		
		this.transformedDirty = false;
		this.transformedCache = null;
		this.cacheDirty = true;
		
		area = rect.getWidth() * rect.getHeight();
		centroidX = rect.getCenterX();
		centroidY = rect.getCenterY();
		areaDirty = false;
	}
	
	@Override
	public final void expandToFitShape(GeometricShape shape) {
		// Polygons are copied and rectangles or boxes become four corners. A box's bounds are
		// copied into points before Rect2.recycle runs.
		if (shape instanceof Polygon2D) 
			copyFrom((Polygon2D) shape);
		else if (shape instanceof Rect2) 
			setFromData((Rect2) shape);
		else if (shape instanceof AxisBox) {
			Rect2 bounds = Rect2.fromBox((AxisBox) shape);
			setFromData(bounds);
			Rect2.recycle();
		} else super.expandToFitShape(shape);
	}
	
	@Override
	public final void transformBetween
		(Shape2D shape, Rect2 oldRect, Rect2 newRect) {
		Polygon2D cast = (Polygon2D) shape;
		float sx = newRect.getWidth() / oldRect.getWidth();
		float sy = newRect.getHeight() / oldRect.getHeight();
		VertexTransform.remapCoordinates2D
			(cast.points, this.points, 2, oldRect, newRect);
		// Example: remapping from a 2x2 rectangle to a 4x2 one gives sx = 2 and sy = 1. Unequal
		// scales change edge directions, so the normals are marked dirty, while equal scales keep
		// them.
		if (sx != sy) { transformedDirty = cacheDirty = true; }
		areaDirty = true;
	}
	
	public final void copyFrom(Polygon2D that) {
		this.pointCount = that.pointCount;
		this.points = (float[]) ArrayUtils.cloneArray(that.points);
		
		this.transformedPoints = (float[]) ArrayUtils.cloneArray
			(that.transformedPoints);
		this.transformedDirty = that.transformedDirty;
		
		this.transformedCache = (float[]) ArrayUtils.cloneArray
			(that.transformedCache);
		this.cacheDirty = that.cacheDirty;
		this.area = that.area;
		this.centroidX = that.centroidX;
		this.centroidY = that.centroidY;
		this.areaDirty = that.areaDirty;
	}
	
	@Override
	public void transform(Transform xform) {
		xform.transformFloatsStrided(this.points, 0, this.pointCount, 1, 2);
		
		// When flag 4 is set, flag 2 marks the normals dirty. Otherwise current normals go through
		// the same call with 0 in place of 1 as the fourth argument, and because transformedDirty
		// is false here, getTransformedPoints does not recompute them first.
		if ((xform.getDirtyFlags() & 4) != 0) {
			if ((xform.getDirtyFlags() & 2) != 0) {
				this.transformedDirty = true;
			} else if (!this.transformedDirty) xform.transformFloatsStrided
				(this.getTransformedPoints(), 0, this.pointCount, 0, 2);
			
			this.cacheDirty = true;
		}
		
		this.areaDirty = true;
	}
	
	/** Translate all points by (x, y) */
	@Override
	public void translate(float x, float y, float z) {
		// z is ignored, and the normals stay valid because translation does not change edge
		// directions.
		for (int i = 0, ix = this.pointCount * 2; i < ix;) {
			this.points[i++] += x;
			this.points[i++] += y;
		}
		
		this.areaDirty = true;
	}
	
	public final float[] getPoints() { return this.points; }
	
	public final int getPointCount() { return this.pointCount; }
	
	/** Returns the edge normals, recomputing them when dirty. */
	public final float[] getTransformedPoints() {
		if (transformedDirty) updateTransformedPoints();
		return this.transformedPoints;
	}

	public void updateTransformedPoints() {
		int length = pointCount * 2;
		// A larger existing array is reused, so its length can exceed pointCount * 2.
		if (transformedPoints == null || transformedPoints.length < length)
			transformedPoints = new float[length];
		computeNormals(this.points, this.transformedPoints, this.pointCount);

		transformedDirty = false;
	}
	
	@Override
	public final float area() {
		if (this.areaDirty) updateArea();
		return this.area;
	}

	@Override
	public Object copy() { return new Polygon2D(this); }
}
