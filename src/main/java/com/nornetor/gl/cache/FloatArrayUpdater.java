/*
 * Sends the array returned by getClipRectData through gl.uniformMatrix4fv while the owner's
 * hasPendingUpdate flag is set. prepare sets the flag and enable clears it after the upload.
 */
package com.nornetor.gl.cache;

public class FloatArrayUpdater extends ShaderAttribute {
	final GlBatchRenderer owner;
	
	public FloatArrayUpdater(GlBatchRenderer owner, int slot) {
		super(slot);
		this.owner = owner;
	}
	@Override
	public void prepare() {
		GlBatchRenderer.setPendingFlagC(owner, true);
	}
	@Override
	public void enable() {
		if (GlBatchRenderer.isPendingFlagC(owner)) {
			owner.gl.uniformMatrix4fv(location, GlBatchRenderer.getClipRectData(owner));
			GlBatchRenderer.setPendingFlagC(owner, false);
		}
	}
}
