/*
 * Holds a fixed-function material as a float array that apply uploads as four colors of four
 * floats: ambient at 0, diffuse at 4, specular at 8 and emission at 12. A separate diffuse copy,
 * whose alpha is multiplied by the shininess factor, is rebuilt lazily: the setters and
 * setShininess set dirty, and apply recomputes it before uploading.
 */
package com.nornetor.gl.render;

import com.nornetor.render.anim.ColorUtil;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.sprite.appearance.ColorMatrix;
import com.nornetor.sprite.appearance.Glow;

import javax.microedition.khronos.opengles.GL10;

public class GlMaterial extends ColorMatrix {
	private float[] ambientDiffuse = new float[4];
	private boolean dirty = true;
	private float shininess = 1;

	public GlMaterial() {
		this((GeometryFactory) null);
	}

	public GlMaterial(GlMaterial copy) {
		super(copy);
		// The copy gets its own cached diffuse array, so later changes to either material stay
		// separate.
		System.arraycopy(copy.ambientDiffuse, 0, ambientDiffuse, 0, ambientDiffuse.length);
		dirty = copy.dirty;
		shininess = copy.shininess;
	}

	public GlMaterial(GeometryFactory factory) {
		super(factory);
	}

	public static void applyDefault(GL10 gl) {
		setParam(gl, GL10.GL_AMBIENT, 0x333333);
		setParam(gl, GL10.GL_DIFFUSE, 0xFFCCCCCC);
		setParam(gl, GL10.GL_SPECULAR, 0);
		setParam(gl, GL10.GL_EMISSION, 0);
		gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 0);
	}

	/**
	 * Reuses Glow.defaultValues as conversion scratch, so that array's content is overwritten on
	 * every call.
	 */
	private static void setParam(GL10 gl, int type, int color) {
		ColorUtil.colorToFloats(color, 2, Glow.defaultValues, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, type, Glow.defaultValues, 0);
	}

	@Override
	public void setAlpha(final float alpha) {
		super.setAlpha(alpha);
		dirty = true;
	}

	@Override
	public void setVector(int type, final float x, final float y, final float z) {
		super.setVector(type, x, y, z);
		// Only vector type 1 invalidates the cached diffuse copy; other vector types leave it as
		// it is.
		if (type == 1) {
			dirty = true;
		}
	}

	public void apply(final GL10 gl, final boolean update) {
		float[] matrix = this.matrix;

		if (dirty) {
			dirty = false;
			// Example: a diffuse alpha of 0.8 with factor 0.5 uploads a diffuse alpha of 0.4.
			ambientDiffuse[3] = matrix[7] * shininess;
			ambientDiffuse[0] = matrix[4];
			ambientDiffuse[1] = matrix[5];
			ambientDiffuse[2] = matrix[6];
		}

		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matrix, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, ambientDiffuse, 0);
		// With update true, only ambient and diffuse are sent, for callers whose specular,
		// emission and shininess are still set in GL.
		if (!update) {
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matrix, 8);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matrix, 12);
			gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, strength);
		}
	}

	/**
	 * Returns true only when the factor changed and the material is not enabled, which tells
	 * setMaterial to upload again. An equal value changes nothing.
	 */
	boolean setShininess(final float shininess) {
		boolean apply = false;

		if (shininess != this.shininess) {
			this.shininess = shininess;
			dirty = true;
			if (!enabled) {
				apply = true;
			}
		}
		return apply;
	}

	@Override
	public Object copy() {
		return new GlMaterial(this);
	}
}
