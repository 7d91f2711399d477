/*
 * prepare sends the fixed value to its location through gl.pixelStorei each time it runs; enable
 * does nothing, so no dirty flag is kept.
 */
package com.nornetor.gl.cache;

public class ConstantSlot extends ShaderAttribute {
	final GlBatchRenderer owner;
	private final int value;
	
	public ConstantSlot(GlBatchRenderer owner, int location, int value) {
		super(location);
		this.owner = owner;
		this.value = value;
	}
	@Override
	public void prepare() {
		owner.gl.pixelStorei(location, value);
	}
	@Override
	public void enable() {}
}
