/*
 * Particle system that moves each live particle by its velocity and removes it once its age
 * reaches the lifetime. It also sets the particle's alpha byte so that alpha rises and falls
 * symmetrically about half the lifetime.
 */
package com.nornetor.b.o.d.particles.emitter;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.world.entity.GameWorld;

public class FadeUpdater extends AgingParticleSystem {

	public FadeUpdater(GameWorld world, int count, int flags,
			Bitmap2 texture, int emitterCount, int emitterIndex) {
		super(world, count, flags, texture, emitterCount, emitterIndex);
	}

	// Alpha rises to its full value at half the lifetime, then falls back.
	@Override
	protected void updateParticles(float elapsed) {

		// maxAlpha is the alpha byte of the system's base colour; the loop stops after liveCount
		// live slots, read once at the start, and ci steps through the alpha bytes one vertex at a
		// time.
		for (int counted = 0, i = 0, pI3 = 0, ci = colorOffset, verts = liveCount, maxAlpha = (vertexData[colorOffset] & 0xff); counted < verts; i++, pI3 += 3, ci += vertexStride) {
			if (ages[i] == Integer.MIN_VALUE)
				continue;
			counted++;
			// The particle is counted before it is removed, so removals do not shorten the scan.
			if (ages[i] >= lifetime) {
				removeParticle(i);
				continue;
			}
			positions[pI3 + 0] += velocities[pI3 + 0] * elapsed;
			positions[pI3 + 1] += velocities[pI3 + 1] * elapsed;
			positions[pI3 + 2] += velocities[pI3 + 2] * elapsed;
			// With a lifetime of 1000 and a maxAlpha of 255, age 250 gives 250*2*255/1000 = 127,
			// and age 750 gives 255 - 250*510/1000 = 128.
			int midpoint = lifetime / 2;
			if (ages[i] <= midpoint)
				colors[ci] = (byte) (ages[i] * 2 * maxAlpha / lifetime);
			else
				colors[ci] = (byte) (maxAlpha - ((ages[i] - midpoint) * 2 * maxAlpha / lifetime));
		}
	}
}
