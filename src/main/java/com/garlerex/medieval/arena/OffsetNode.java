/*
 * Emitter that forwards each particle to its owner with y raised by lift and color channel 0 set
 * to 0, returning the owner's result.
 */
package com.garlerex.medieval.arena;

import com.nornetor.render.anim.ColorUtil;
import com.nornetor.b.o.d.particles.emitter.RandomEmitter;

class OffsetNode extends RandomEmitter
{
	@Override
	public int generateParticle(float x, float y, float z, float vx, float vy, float vz, float lift, int color, int ttl, int highFrame, int offset)
		{
			return getOwner().addParticleFull(x, y + lift,
				z, vx, vy, vz, lift,
					ColorUtil.setChannel(color, 0, 0),
					ttl, highFrame, offset);
		}
	}
