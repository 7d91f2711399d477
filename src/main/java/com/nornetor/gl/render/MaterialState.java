package com.nornetor.gl.render;

import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.sprite.appearance.Appearance;

/**
 * Applies the appearance's states to a GL render state.
 *
 */
public class MaterialState extends Appearance {
	protected MaterialState(MaterialState source) {
		super(source);
	}
	protected MaterialState(StateFactory factory) {
		super(factory);
	}
	@Override
	public void render(Renderer3D renderState, int alpha255) {
		GlRenderState shader = (GlRenderState)renderState;
		//null values are resolved to shared defaults.
		shader.setShader((colorState == null) ? sharedColor : colorState);
		shader.setFog(gradient);
		// The 0 to 255 alpha is scaled to 0 to 1: 128 becomes about 0.502.
		shader.setMaterial(glow, alpha255/255f);
		shader.setPolygonMode((stroke == null) ? sharedStroke : stroke);
		shader.bindTextures(children);
	}
	@Override
	public Object copy() {
		return new MaterialState(this);
	}
}
