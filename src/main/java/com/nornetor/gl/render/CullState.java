/*
 * Sets fixed-function face culling, winding, shading, the perspective hint and two-sided lighting
 * from the inherited stroke fields. applyDefaults gives the same state that apply gives for width
 * 2, join 0, cap 1, scaled true and closed false.
 */
package com.nornetor.gl.render;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.sprite.appearance.Stroke;

import javax.microedition.khronos.opengles.GL10;

public class CullState extends Stroke {
	public CullState(final CullState clone) {
		super(clone);
	}

	public CullState(final GeometryFactory factory) {
		super(factory);
	}

	public static void applyDefaults(final GL10 gl) {
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 0.0f);
	}

	public void apply(final GL10 gl) {
		// A width of 2 turns culling off, 0 culls back faces, and any other value culls front
		// faces.
		if (width == 2) {
			gl.glDisable(GL10.GL_CULL_FACE);
		} else {
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(width == 0 ? GL10.GL_BACK : GL10.GL_FRONT);
		}
		// join 0 means counter-clockwise front faces; any other value means clockwise.
		if (join == 0)
			gl.glFrontFace(GL10.GL_CCW);
		else
			gl.glFrontFace(GL10.GL_CW);
		// Only cap 1 gives smooth shading; any other value gives flat.
		if (cap == 1)
			gl.glShadeModel(GL10.GL_SMOOTH);
		else
			gl.glShadeModel(GL10.GL_FLAT);
		if (scaled)
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		else
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		// closed turns on two-sided lighting.
		gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, closed ? 1 : 0);
	}

	@Override
	public Object copy() {
		return new CullState(this);
	}
}
