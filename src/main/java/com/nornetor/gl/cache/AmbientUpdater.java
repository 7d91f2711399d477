/*
 * Sends the owner's ambientData through gl.uniformMatrix4fv to this location, but only while
 * dirtyTextures is set. prepare sets that flag and enable clears it after the upload.
 */
package com.nornetor.gl.cache;

public class AmbientUpdater extends ShaderAttribute {
	final GlBatchRenderer owner;
	
	public AmbientUpdater(GlBatchRenderer owner, int slot) {
		super(slot);
		this.owner = owner;
	}
	@Override
	public void prepare() {
		GlBatchRenderer.setDirtyTextures(owner, true);
	}
	@Override
	public void enable() {
		if (GlBatchRenderer.isDirtyTextures(owner)) {
			owner.gl.uniformMatrix4fv(location, GlBatchRenderer.getAmbientData(owner));
			GlBatchRenderer.setDirtyTextures(owner, false);
		}
	}
}
