/*
 * Sends the owner's vertexData, the 16 floats per slot written by drawSlot, through
 * gl.uniformMatrix4fv while dirtyPositions is set. prepare sets the flag and enable clears it
 * after the upload.
 */
package com.nornetor.gl.cache;

public class VertexDataUpdater extends ShaderAttribute {
	final GlBatchRenderer owner;
	
	public VertexDataUpdater(GlBatchRenderer owner, int slot) {
		super(slot);
		this.owner = owner;
	}
	@Override
	public void prepare() {
		GlBatchRenderer.setDirtyPositions(owner, true);
	}
	@Override
	public void enable() {
		if (GlBatchRenderer.isDirtyPositions(owner)) {
			owner.gl.uniformMatrix4fv(location, GlBatchRenderer.getVertexData(owner));
			GlBatchRenderer.setDirtyPositions(owner, false);
		}
	}
}
