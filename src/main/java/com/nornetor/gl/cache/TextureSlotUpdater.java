/*
 * Sends the owner's ColorState radius through gl.setParameterf while dirtyColors is set, then
 * clears it; prepare sets the flag. The ColorState must be non-null by then.
 */
package com.nornetor.gl.cache;

public class TextureSlotUpdater extends ShaderAttribute {
	final GlBatchRenderer owner;
	
	public TextureSlotUpdater(GlBatchRenderer owner, int slot) {
		super(slot);
		this.owner = owner;
	}
	@Override
	public void prepare() {
		GlBatchRenderer.setDirtyColors(owner, true);
	}
	@Override
	public void enable() {
		if (GlBatchRenderer.isDirtyColors(owner)) {
			owner.gl.setParameterf(location, GlBatchRenderer.getSampler(owner).getRadius());
			GlBatchRenderer.setDirtyColors(owner, false);
		}
	}
}
