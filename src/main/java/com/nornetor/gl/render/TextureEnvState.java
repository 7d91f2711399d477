/*
 * Holds a GL texture-environment mode and, for GL_BLEND only, its constant color as floats, and
 * writes both to the fixed-function pipeline. Setting the mode re-runs setColor, so the float
 * color exists exactly when the mode is GL_BLEND.
 */
package com.nornetor.gl.render;

import com.nornetor.render.anim.ColorUtil;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Appearance;

import javax.microedition.khronos.opengles.GL10;

public class TextureEnvState extends Appearance {
	private int envMode;
	private float[] envColor;
	public TextureEnvState(final GeometryFactory factory) {
		super(factory);
	}
	public void apply(final GL10 gl) {
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				this.envMode);
		// envColor is passed only under GL_BLEND, the one mode in which setColor keeps it
		// non-null.
		if (envMode == GL10.GL_BLEND)
			gl.glTexEnvfv(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_COLOR,
					envColor, 0);
	}
	@Override
	public void setMode(final int mode) {
		super.setMode(mode);
		envMode = GlConstants.toGlTexEnvMode(mode);
		// Re-applying the current color builds or drops envColor for the new mode.
		setColor(getColor());
	}
	@Override
	public void setColor(final int color) {
		super.setColor(color);
		if (envMode == GL10.GL_BLEND) {
			if (envColor == null)
				envColor = ColorUtil.newFloatBuffer(2);
			ColorUtil.colorToFloats(color, 2, envColor, 0);
		} else
			envColor = null;
	}
}
