package com.nornetor.gl.render;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.sprite.appearance.ColorState;

import javax.microedition.khronos.opengles.GL10;

/**
 * custom blending, alpha-testing, and depth-testing state.
 * Combination of alpha-test (glAlphaFunc) and polygon offset (glPolygonOffset).
 *
 */
public class DepthBlendState extends ColorState {
	private int alphaFunc;
	public DepthBlendState(GeometryFactory factory) {
		super(factory);
	}
	public static void restoreDefaults(GL10 restore) {
		//depth writes on, depth test off
		restore.glEnable(GL10.GL_DEPTH_TEST);
		restore.glDepthMask(true);
		restore.glDisable(GL10.GL_DEPTH_TEST);
		//all color channels writable
		restore.glColorMask(true, true, true, true);
		//alpha test and blending off
		restore.glDisable(GL10.GL_ALPHA_TEST);
		restore.glDisable(GL10.GL_BLEND);
		//no offset
		restore.glPolygonOffset(0,0);
	}
	public void apply(GlRenderState renderState) {
		GL10 gl = renderState.gl;
		if(visible) {
			gl.glEnable(GL10.GL_DEPTH_TEST);
			// Depth writes follow the enabled field only while depth testing is on.
			gl.glDepthMask(enabled);
		}
		else {
			gl.glDisable(GL10.GL_DEPTH_TEST);
		}
		//a color channel is written only if both the render state and this state allow it
		gl.glColorMask(renderState.writeRed  && smooth,
					  renderState.writeGreen  && smooth,
					  renderState.writeBlue && smooth,
					  clipped);
		if(clipped) {
			gl.glEnable(GL10.GL_ALPHA_TEST);
			// The function comes from setSteps, and radius is the reference value compared
			// against.
			gl.glAlphaFunc(alphaFunc, radius);
		}
		else {
			gl.glDisable(GL10.GL_ALPHA_TEST);
		}
		// Both mode and alpha index blendFactors, so both must be valid indices even when blending
		// ends up off.
		if(mode == 1 && alpha == 0) {
			gl.glDisable(GL10.GL_BLEND);
		}
		else {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GlConstants.blendFactors[mode], GlConstants.blendFactors[alpha]);
		}
		//polygon offset is disabled when both values are zero.
		if(offsetX == 0.0f && offsetY == 0.0f) {
			gl.glDisable(GL10.GL_POLYGON_OFFSET_FILL);
		}
		else {
			gl.glEnable(GL10.GL_POLYGON_OFFSET_FILL);
			gl.glPolygonOffset(offsetX, offsetY);
		}
	}
	@Override
	public void setSteps(int which) {
		super.setSteps(which);
		// Converted once here, so apply needs no conversion on each frame.
		alphaFunc = GlConstants.toGlDepthFunc(which);
	}
}
