package com.nornetor.gl.cache;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.sprite.appearance.Stroke;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL ES 2 face culling state (type 410). GL ES 2 has no shade model, perspective hint or light
 * model, so only culling and the front face are sent.
 */
public class CullState extends Stroke {
	public CullState(final CullState clone) {
		super(clone);
	}

	public CullState(final GeometryFactory factory) {
		super(factory);
	}

	/**
	 * Culling off and counter-clockwise front faces.
	 */
	public static void applyDefaults(final GLBase gl) {
		gl.disable(GL10.GL_CULL_FACE);
		gl.frontFace(GL10.GL_CCW);
	}

	/**
	 * width 2 turns culling off, 0 culls back faces and any other value culls front faces. join 0
	 * means counter-clockwise front faces.
	 */
	public void apply(final GLBase gl) {
		if (width == 2) {
			gl.disable(GL10.GL_CULL_FACE);
		} else {
			gl.enable(GL10.GL_CULL_FACE);
			gl.cullFace(width == 0 ? GL10.GL_BACK : GL10.GL_FRONT);
		}
		gl.frontFace(join == 0 ? GL10.GL_CCW : GL10.GL_CW);
	}

	@Override
	public Object copy() {
		return new CullState(this);
	}
}
