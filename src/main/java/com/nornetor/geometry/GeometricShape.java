package com.nornetor.geometry;

import com.nornetor.b.core.Copyable;
import com.nornetor.log.Log2;
import com.nornetor.b.r.transform.Transform;

public abstract class GeometricShape implements Copyable
{	public static GeometricShape combine(GeometricShape a, GeometricShape b) {	
		// Returns null when a is null and a copy of a when b is null. Otherwise b itself is
		// returned after expandToFitShape(a), so b is modified in place.
		if (a == null) return null;
		if (b == null) return copy(a);
		b.expandToFitShape(a);
		return b;
	}

	public static GeometricShape copy(GeometricShape a) {	
		return (a == null) ? null : (GeometricShape) a.copy();
	}

	public void initExpandToFit() {
		Log2.unimplemented("GeometricShape", "initExpandToFit");
	}
	
	/** Whether the shape has been expanded to enclose a point. */
	public boolean isExpanded() { 
		Log2.unimplemented("GeometricShape", "isExpanded");
		return false; 
	}
	
	@Override
	public abstract Object copy();
		
    /* Transform the absolute coordinate/extent of the shape,
       given a transform matrix */
	public abstract void transform(Transform xform);
	public abstract void translate(float x, float y, float z);
	
	public boolean intersect(GeometricShape that) {
		Log2.unimplemented("GeometricShape", "intersect");
		return false;
	}

	/** Expand shape to enclose the given shape. */
	public void expandToFitShape(GeometricShape shape) {}
	
	/** Expand shape to enclose the given point. */
	public void expandToFitPointF(float x, float y, float z) {
		Log2.unimplemented("GeometricShape", "expandToFitPointF");
	}

	/** Expand shape to enclose the given (optionally indexed) vertices.
		Used to find bounds of shape meshes */
	public final void expandToFitVertices
		(short[] indices, float[] points, int offset, int count, int compsPerVertex, int stride)
	{
		for (int i = offset; i < count; ++i) {
			// Without indices, vertex i is read directly; with indices, indices[i] picks the
			// vertex. stride counts floats between vertex starts, so vertex 5 with stride 8 starts
			// at float 40.
			int indexData = (indices != null) ? indices[i] : i;
			int dataIndex = indexData * stride;
			float x = points[dataIndex], y = points[dataIndex+1];
			// Two-component vertices are placed at z = 0.
			float z = (compsPerVertex >= 3) ? points[dataIndex+2] : 0f;
			expandToFitPointF(x, y, z);
		}
	}
}
