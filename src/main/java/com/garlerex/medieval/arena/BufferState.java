package com.garlerex.medieval.arena;

import com.nornetor.b.o.d.particles.emitter.ParticleSystem;
import com.nornetor.math.MathUtils;

/**
 * Bursts of particles from a system's origin. floor is the height, in the system's own space,
 * below which the particles go; every particle gets the given size.
 */
final class BufferState
{
	private BufferState()
	{
	}
	
	/**
	 * count particles thrown upward at up to speed, fanned out sideways by up to half of it.
	 */
	static void impulse(ParticleSystem system, int count, float floor, float size, float speed)
	{
		system.setTimeScale(floor);
		for (int i = 0; i < count; i++)
		{
			system.addParticle(0f, 0f, 0f,
					(MathUtils.randomFloat() - 0.5f) * speed,
					(MathUtils.randomFloat() * 0.5f + 0.5f) * speed,
					(MathUtils.randomFloat() - 0.5f) * speed, size);
		}
	}
	
	/**
	 * count particles dropped within offsetX and offsetZ of the origin, drifting sideways at up to
	 * speedX and speedZ.
	 */
	static void scatter(ParticleSystem system, int count, float floor, float size,
			float speedX, float speedZ, float offsetX, float offsetZ)
	{
		system.setTimeScale(floor);
		for (int i = 0; i < count; i++)
		{
			system.addParticle(
					(MathUtils.randomFloat() * 2f - 1f) * offsetX, 0f,
					(MathUtils.randomFloat() * 2f - 1f) * offsetZ,
					(MathUtils.randomFloat() * 2f - 1f) * speedX, 0f,
					(MathUtils.randomFloat() * 2f - 1f) * speedZ, size);
		}
	}
}
