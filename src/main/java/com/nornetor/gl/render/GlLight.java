/*
 * Uploads one light's parameters to a GL ES 1.x fixed-function light unit. apply converts the
 * light's color into a shared scratch array and scales it, then sets attenuation, spot and color
 * values. For any mode but 0 it loads the given transform as modelview before sending position and
 * direction, because GL transforms those by the modelview current at that call.
 */
package com.nornetor.gl.render;

import com.nornetor.render.anim.ColorUtil;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Light;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.array.ArrayUtils;

import javax.microedition.khronos.opengles.GL10;

public class GlLight extends Light {
	private static final float[] zeros = new float[] { 0, 0, 0, 0 };
	/**
	 * Static scratch buffer reused by every apply call; glLightfv copies the values, so the next
	 * call can overwrite it.
	 */
	private static final float[] tmpColor = new float[4];

	public GlLight(final GlLight l) {
		super(l);
	}

	GlLight(GeometryFactory factory) {
		super(factory);
	}

	public void apply(final GlRenderState processor, final GL10 gl, final TransformStack matSource, final int lightIndex) {
		final float[] color = tmpColor; 

		ColorUtil.colorToFloats(argb, 2, color, 0);

		final float scale = this.scale;

		if (scale != 1) {
			ArrayUtils.multiplyRange(color, scale, 0, 3);
		}

		final int flags = mode;

		gl.glLightf(lightIndex, GL10.GL_CONSTANT_ATTENUATION, scaleY);
		gl.glLightf(lightIndex, GL10.GL_LINEAR_ATTENUATION, offsetX);
		gl.glLightf(lightIndex, GL10.GL_QUADRATIC_ATTENUATION, offsetY);

		// Mode 3 gets a spot cone, with angle turned from radians to degrees (57.295776 is 180/π).
		// Every other mode gets cutoff 180 and exponent 0, which GL treats as a non-spot light.
		if (flags == 3) {
			gl.glLightf(lightIndex, GL10.GL_SPOT_CUTOFF, angle * 57.295776F);
			gl.glLightf(lightIndex, GL10.GL_SPOT_EXPONENT, skew);
		}
		else {
			gl.glLightf(lightIndex, GL10.GL_SPOT_CUTOFF, 180);
			gl.glLightf(lightIndex, GL10.GL_SPOT_EXPONENT, 0);
		}

		// Mode 0 feeds the color only to the ambient term and zeroes diffuse and specular; other
		// modes do the reverse.
		if (flags == 0) {
			gl.glLightfv(lightIndex, GL10.GL_AMBIENT, color, 0);
			gl.glLightfv(lightIndex, GL10.GL_DIFFUSE, zeros, 0);
			gl.glLightfv(lightIndex, GL10.GL_SPECULAR, zeros, 0);
		}
		else {
			gl.glLightfv(lightIndex, GL10.GL_AMBIENT, zeros, 0);
			gl.glLightfv(lightIndex, GL10.GL_DIFFUSE, color, 0);
			gl.glLightfv(lightIndex, GL10.GL_SPECULAR, color, 0);
			// Must come before the GL_POSITION and GL_SPOT_DIRECTION calls below, which are
			// transformed by this matrix.
			processor.loadMatrix(gl, GL10.GL_MODELVIEW, matSource, null);

			if (flags == 2) {
				gl.glLightfv(lightIndex, GL10.GL_POSITION, defaultValues, 0);
			}
			else if (flags == 3) {
				gl.glLightfv(lightIndex, GL10.GL_POSITION, defaultValues, 0);
				gl.glLightfv(lightIndex, GL10.GL_SPOT_DIRECTION, upVector, 0);
			}
			else {
				gl.glLightfv(lightIndex, GL10.GL_POSITION, upVector, 0);
			}
		}
	}

	@Override
	public Object copy() {
		return new GlLight(this);
	}
}
