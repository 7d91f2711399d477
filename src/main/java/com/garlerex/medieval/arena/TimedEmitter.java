/*
 * Particle system that plays a tile-sheet animation on a fixed frame clock. updateParticles
 * accumulates frame time, and for each full interval it advances the counters until index 0
 * reaches the last slot, then removes all particles. restart clears the clock and adds one
 * particle.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.o.d.particles.emitter.ParticleSystem2;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.sprite.appearance.Appearance;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.world.entity.GameWorld;

public class TimedEmitter extends ParticleSystem2 {

	private float		accumulator;
	protected final int	slotCount;
	private final float	interval;

	protected TimedEmitter(GameWorld wrld, int anId, int aTypeId, Bitmap2 aTexture, int aNumTiles0, int aNumTiles1, int aDurationMs, int aFrameFrom, int aFrameTo) {
		super(wrld, anId, aTypeId, 71, aTexture, aNumTiles0, aNumTiles1, aFrameFrom, aFrameTo);
		slotCount = aNumTiles0 * aNumTiles1;
		// interval is in seconds; for example, 50 ms gives 0.05, so a 0.12 s frame runs two steps
		// and keeps 0.02.
		interval = aDurationMs / 1000.0f;

		setMode(1);
		setBits(2, 4);
		setRotationSpeed(0.5235988f);
	}

	@Override
	protected ParentNode createState(GeometryFactory aFactory) {
		Appearance base = (Appearance) super.createState(aFactory);
		TimedBody.configureSprite(base, texture);
		return base;
	}

	public void restart(float aDelta) {
		accumulator = 0.0f;
		addParticle(0, 0, 0, 0, 0, 0, aDelta);
	}

	@Override
	protected void updateParticles(float aDelta) {
		// With a 4×2 sheet slotCount is 8, so the counters advance until index 0 reaches 7, and
		// the next step clears everything.
		for (accumulator += aDelta; accumulator >= interval; accumulator -= interval)
			if (indices[0] < slotCount - 1)
				updateCounters(aDelta, slotCount, true);
			else
				removeAll();
	}

}
