/*
 * Base particle type holding a scale and adding the given flag bits; subclasses supply
 * getFrameIndex.
 */
package com.nornetor.b.o.d.particles.emitter;

import com.nornetor.flags.FlagHolder;

public abstract class ParticleType extends FlagHolder {
	protected final float scale;
	
	public ParticleType(float scale, int flags) {
		this.scale = scale;
		addFlags(flags);
	}
	
	public abstract int getFrameIndex();
}
