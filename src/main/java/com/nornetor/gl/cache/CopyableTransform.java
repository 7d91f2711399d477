/*
 * A Light subclass that writes itself into 16 floats of a target array, as four 4-float groups,
 * for the batch renderer's vertexData. writeVertex turns argb into floats, applies scale, then
 * lays out the groups by mode. For non-zero modes it transforms a direction through the given
 * TransformStack and normalizes it. copy returns a new instance built from this one.
 */
package com.nornetor.gl.cache;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Light;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.render.vecmath.Vec4Math;
import com.nornetor.array.ArrayUtils;

public class CopyableTransform extends Light {
	/**
	 * These static scratch arrays are shared by every instance. tmpA is never written, so it keeps
	 * Java's zero default and fills the unused groups.
	 */
	private static final float[] tmpNormal = new float[4];
	private static final float[] tmpA = new float[4];
	private static final float[] tmpB = new float[4];
	
	public CopyableTransform(CopyableTransform source) {
		super(source);
	}
	CopyableTransform(GeometryFactory owner) {
		super(owner);
	}
	
	void writeVertex(TransformStack viewPoint, float[] target, int offset) {
		int type = mode;
		float[] color = tmpB;
		ColorUtil.colorToFloats(argb, 2, color, 0);			
		// The multiply is skipped when scale is 1, because it would change nothing.
		if (scale != 1) ArrayUtils.multiplyRange(color, scale, 0, 3);
		// Mode 0 writes color, zero, zero, defaultValues. Other modes write zero, color, color,
		// then a unit vector built from defaultValues (mode 2) or from upVector.
		if (type == 0) {
			Vec4Math.copyRange(target, offset, color, 0);
			Vec4Math.copyRange(target, offset + 4, tmpA, 0);
			Vec4Math.copyRange(target, offset + 8, tmpA, 0);
			Vec4Math.copyRange(target, offset + 12, defaultValues, 0);
		}
		else {
			float[] normal = tmpNormal;
			Vec4Math.copyRange(target, offset, tmpA, 0);
			Vec4Math.copyRange(target, offset + 4, color, 0);
			Vec4Math.copyRange(target, offset + 8, color, 0);
			if (type == 2) {
				Vec4Math.copy(normal, defaultValues);
				// The two branches differ only in the source vector and the fourth argument to
				// transformBatch, 1 here and 0 below.
				viewPoint.transformBatch(normal, 0, 1, 1, 3);
			}
			else {
				Vec4Math.copy(normal, upVector);
				viewPoint.transformBatch(normal, 0, 1, 0, 3);
			}
			// The vector is divided by the length of its first three components, so (3, 0, 4)
			// becomes (0.6, 0, 0.8).
			Vec4Math.scale(normal, 1 / Vec3.lengthOf(normal[0], normal[1], normal[2]));
			Vec4Math.copyRange(target, offset + 12, normal, 0);
		}
	}

	@Override
	public Object copy() {
		return new CopyableTransform(this);
	}
}
