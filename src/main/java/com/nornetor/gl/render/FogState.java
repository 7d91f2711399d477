/*
 * Holds fog settings: the range or density values from the Gradient base, a GL fog mode and an
 * RGBA float color, and writes them to GL10 in apply. resetFog sets GL's fog parameters to fixed
 * values and leaves fog disabled.
 */
package com.nornetor.gl.render;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.sprite.appearance.Gradient;

import javax.microedition.khronos.opengles.GL10;

/**
 * Defines depth shading as fog
 *
 */
public class FogState extends Gradient {
	private final float[] fogColor = new float[4];
	private int fogMode;
	public FogState(FogState source) {
		super(source);
		this.fogMode = source.fogMode;
		// The color array is copied element by element, so the copy and its source never share it.
		System.arraycopy(source.fogColor, 0, fogColor, 0, fogColor.length);
	}
	public FogState(GeometryFactory factory) {
		super(factory);
		reset();
	}
	public static void resetFog(GL10 restore) {
		restore.glEnable(GL10.GL_FOG);
		restore.glFogf(GL10.GL_FOG_MODE, GL10.GL_EXP);
		restore.glFogf(GL10.GL_FOG_DENSITY, 1.0f);
		restore.glFogf(GL10.GL_FOG_START, 0.0f);
		restore.glFogf(GL10.GL_FOG_END, 1.0f);
		// Fog is disabled last, so only the parameter values remain set.
		restore.glDisable(GL10.GL_FOG);
	}
	public void apply(GL10 gl) {
		gl.glFogf(GL10.GL_FOG_MODE, fogMode);
		//mode 0 uses start and end, other modes use density
		if(mode == 0) {
			gl.glFogf(GL10.GL_FOG_START, centerX);
			gl.glFogf(GL10.GL_FOG_END, centerY);
		}
		else {
			gl.glFogf(GL10.GL_FOG_DENSITY, angle);
		}
		gl.glFogfv(GL10.GL_FOG_COLOR, fogColor, 0);
	}
	@Override
	public void setMode(int which) {
		super.setMode(which);
		// The GL constant is cached here so apply needs no translation.
		fogMode = GlConstants.toGlFogMode(which);
	}
	@Override
	public void setSpread(int which) {
		super.setSpread(which);
		// Unpacks the packed color into fogColor floats, used by apply.
		ColorUtil.colorToFloats(which, 2, fogColor, 0);
	}
	@Override
	public Object copy() {
		return new FogState(this);
	}
}
