/*
 * Tracks one VtxBindings, chosen by face from the owner's unit array at construction. prepare
 * marks it dirty; enable then passes its indexBuffer and colorBuffer to owner.applyTransform once
 * and clears the flag.
 */
package com.nornetor.gl.cache;

import com.nornetor.gfx.vertex.VtxBindings;

public class AttribUpdater extends  ShaderAttribute {
	final GlBatchRenderer owner;
	private final VtxBindings attrib;
	
	public AttribUpdater(GlBatchRenderer owner, int slot, int face) {
		super(slot);
		this.owner = owner;
		attrib = GlBatchRenderer.getTextureUnits(this.owner)[face];
	}
	@Override
	public void prepare() {
		attrib.dirty = true;		
	}
	@Override
	public void enable() {
		if (attrib.dirty) {
			owner.applyTransform(location, attrib.indexBuffer, attrib.colorBuffer);
			attrib.dirty = false;
		}
	}
}
