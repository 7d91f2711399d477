/*
 * Scene node that owns a random emitter attached to a particle system and ticks it with the node's
 * transform whenever depth advances. Drift comes from driftFactor with its two bounds scaled by
 * zScale. Emitter vectors 0 and 2 range from -radius to radius.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.o.d.particles.emitter.ParticleSystem;
import com.nornetor.b.o.d.particles.emitter.RandomEmitter;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public class AnimatedSprite extends SceneNode {
	private RandomEmitter animator;

	public AnimatedSprite(GameWorld scene, int kind, int propFlags, ParticleSystem system, float driftFactor, float zScale, float radius) {
		super(scene, kind, propFlags);

		animator = new OffsetNode();

		animator.attach(system, 0);

        animator.setDrift(driftFactor, -driftFactor * zScale, driftFactor * zScale);

        animator.setVector(0, 0, -radius, radius);
        animator.setVector(2, 0, -radius, radius);
    }

	public final RandomEmitter getAnimator() {
        return animator;
    }

	@Override
	protected void advanceDepth(int depthDelta) {
        super.advanceDepth(depthDelta);
        // Ticks after the parent update, with the same delta and the current transform.
        animator.tick(depthDelta, getTransform());
    }

}
