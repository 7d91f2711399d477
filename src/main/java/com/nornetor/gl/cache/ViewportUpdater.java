/*
 * When dirtyIndices is set, casts the owner's Gradient to GradientParams and sends three values:
 * getMode() to location, depthParams to startIndex, and vectorParams to count. prepare sets the
 * flag and enable clears it. A Gradient of any other type throws ClassCastException.
 */
package com.nornetor.gl.cache;

public class ViewportUpdater extends ShaderAttribute {
	final GlBatchRenderer owner;
	private int startIndex, count;
	
	public ViewportUpdater(GlBatchRenderer owner, int slot, int startIndex, int count) {
		super(slot);
		this.owner = owner;
		this.startIndex = startIndex;
		this.count = count;
	}
	@Override
	public void prepare() {
		GlBatchRenderer.setDirtyIndices(owner, true);
	}
	@Override
	public void enable() {
		if (GlBatchRenderer.isDirtyIndices(owner)) {
			GradientParams params = (GradientParams) GlBatchRenderer.getTextureState(owner);
			owner.gl.pixelStorei(location, params.getMode());
			owner.gl.uniform1fv(startIndex, params.depthParams);
			owner.gl.setUniform4fv(count, params.vectorParams);
			GlBatchRenderer.setDirtyIndices(owner, false);
		}
	}
}
