/*
 * Particle system under gravity: updateParticles integrates each frame with an acceleration of
 * about −98.1, while pushUpward and pushDownward hand the whole capacity to BufferState for an
 * impulse or a scatter.
 */
package com.garlerex.medieval.arena;

import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.sprite.appearance.Appearance;
import com.nornetor.b.o.d.particles.emitter.ParticleSystem2;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.world.entity.GameWorld;

public class Dropper extends ParticleSystem2 {

	public Dropper(GameWorld wrld, int aTypeId, Bitmap2 aTexture, float aXScale) {
		super(wrld, 20023, aTypeId, 7, aTexture, 1, 1, -1, -1);
		// aXScale is used as the time scale, not as a spatial scale.
		setTimeScale(aXScale);
	}

	@Override
	protected ParentNode createState(GeometryFactory aFactory) {
		Appearance base = (Appearance) super.createState(aFactory);
		base.applyImageAlpha(texture, 6, 0.01F);
		return base;
	}

	void pushUpward(float aDelta) {
		BufferState.impulse(this, getCapacity(), aDelta, 0.29999998F, 50.0F);
	}

	void pushDownward(float aDelta) {
		BufferState.scatter(this, getCapacity(), aDelta, 0.29999998F, 25.0F, 25.0F, 0.35F, 0.35F);
	}

	@Override
	protected void updateParticles(float aDelta) {
		integrate(aDelta, -98.100006F);
	}

}
