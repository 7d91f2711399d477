/*
 * An arena mount with a rest model and an attack model that it swaps between on a timer. In state
 * 101, advanceDepth either only animates (column 0) or counts a cooldown down, returns to the rest
 * model at zero, and when idle rolls a random chance to engage the attack model again. Each switch
 * calls spawnShots, which places three shots stacked along the rest node's height. In state 101, a
 * qualifying vertical swipe made outside the attack model launches and spins the mount, and
 * process consumes every unconsumed event in that state.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.b.o.d.particles.emitter.AgingParticleSystem;
import com.nornetor.ui.screen.ItemMatcher;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.math.MathUtils;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

public class Crank extends Mount implements ItemMatcher {

	/**
	 * Milliseconds until the model may change again: 2000 after engaging, 1000 after disengaging,
	 * 0 when idle.
	 */
	private int			cooldown;
	private SceneNode	restNode;
	private SceneNode	attackNode;

	private SceneNode	mainCube;
	private SceneNode	topCube;
	private SceneNode	midCube;
	private SceneNode	sideCubeA;
	private SceneNode	sideCubeB;
	/**
	 * Z component of mainCube's transform at construction; animateCubes oscillates the scale
	 * around this centre.
	 */
	private float		baseScale;

	/**
	 * Cube parts are found by name. If "Cube_001" is missing, none of them are looked up and
	 * animateCubes falls back to swing.
	 */
	public Crank(GameWorld wrld, int aTypeId, SceneNode dummy, SceneNode aDummy) {
		super(wrld, 20060, aTypeId);
		restNode = dummy;
		attackNode = aDummy;

		mainCube = NodeUtils.findByNameFirst(restNode, "Cube_001");
		if (mainCube != null) {
			baseScale = mainCube.getTransform().getComponent(2);
			topCube = NodeUtils.findByNameFirst(restNode, "Cube_003");
			midCube = NodeUtils.findByNameFirst(restNode, "Cube_002");
			sideCubeA = NodeUtils.findByNameFirst(restNode, "Cube_004");
			sideCubeB = NodeUtils.findByNameFirst(restNode, "Cube");
		}
	}

	/**
	 * Both branches spawn shots. After leaving the attack model the 1000 ms cooldown must run out
	 * before the roll in advanceDepth can engage again.
	 */
	private void setEngaged(boolean aVal) {
		if (aVal) {
			setModel(attackNode);
			cooldown = 2000;
			spawnShots();
		} else {
			if (getModel() != restNode)
				setModel(restNode);
			spawnShots();
			cooldown = 1000;
		}
	}

	private void animateCubes(int aDuration) {
		if (mainCube == null)
			swing(600, 0.015f);
		else {
			float time = getElapsed();

			// Phase in [0,1) of the current cycle; for example, with aDuration 600 and elapsed
			// 900, 900 % 600 = 300 and 300 / 600 = 0.5.
			float timeDelta = time % aDuration / aDuration;
			float sinVal = (float) Math.sin(timeDelta * 6.2831855F);
			float cosVal = (float) Math.cos(timeDelta * 6.2831855F);

			// oz runs at twice the main frequency, with period aDuration / 2, so 300 ms for a 600
			// ms cycle.
			float f = aDuration * 0.5f;
			float oz = (float) Math.sin(time % f / f * 6.2831855F);

			// The scale moves by at most ±0.02 around baseScale (0.2 × 0.1 × oz).
			float scaleZ = baseScale + 0.19999999f * oz * 0.1f;

			Transform nodeTrans = mainCube.prepareTransform();
			nodeTrans.setComponent(2, scaleZ);
			// The amplitude 2π·2/360 is two degrees expressed in radians, applied to components 2
			// and 0 in phase.
			nodeTrans.setComponentValue(2, (6.2831855F * sinVal * 2.0f) / 360.0f);
			nodeTrans.setComponentValue(0, (6.2831855F * sinVal * 2.0f) / 360.0f);

			float yParam = oz * 0.025f;
			nodeTrans = topCube.prepareTransform();
			// topCube shrinks on component 1 while it grows on component 2, by up to 2.5%.
			nodeTrans.scaleComponent(1, 1.0f - yParam);
			nodeTrans.scaleComponent(2, 1.0f + yParam);

			Transform ta = midCube.prepareTransform();

			ta.setComponentValue(2, (6.2831855F * sinVal * 4.0f) / 360.0f);
			ta.setComponentValue(0, (6.2831855F * sinVal * 3.0f) / 360.0f);

			Transform ra = sideCubeA.prepareTransform();
			Transform rb = sideCubeB.prepareTransform();

			// The triangle wave splits the cycle between the side cubes: only its positive half
			// lifts sideCubeA and only its negative half lifts sideCubeB, each by up to 0.16,
			// while cosContrib moves them in opposite directions on component 0.
			float midVal = MathUtils.triangleWave(timeDelta);
			float cosContrib = -cosVal * 0.099999994f;
			ra.setComponent(2, 0.0f + (midVal > 0.0f ? 0.16f * midVal : 0.0f));
			ra.setComponent(0, cosContrib);

			rb.setComponent(2, 0.0f + (midVal < 0.0f ? 0.16f * -midVal : 0.0f));
			rb.setComponent(0, -cosContrib);
		}
	}

	private final boolean isOnAttackNode() {
		return getModel() == attackNode;
	}

	// Three shots stacked over the lower part of the rest node's height.
	private void spawnShots() {
		AgingParticleSystem shots = (AgingParticleSystem) getArena().spawnNode(20022, 0, this);

		// Example: an overlay height of 2 gives halfz 3.5, spreadZ 1.05, z0 0.7875 and z1 2.975.
		final float halfz = restNode.getShape().getOverlay().getHeight() * 1.75f;

		final float spreadZ = halfz * 0.3f;
		float z0 = spreadZ * 0.75f;

		float z1 = halfz - spreadZ * 0.5f;

		// position serves as scratch space: fillPosition overwrites it, and the same vector then
		// places the shot system.
		Vec3 dstPos = position;
		fillPosition(dstPos);

		final int numFires = 3;
		for (int i = 0; i < numFires; ++i) {
			// delta runs 0, 0.5, 1. Start heights spread evenly from dstPos.y + z0 to dstPos.y +
			// z1, while the last argument shrinks from 1.5 × spreadZ to spreadZ.
			final float delta = (float) i / (numFires - 1);

			final float startPos = delta * (z1 - z0) + (dstPos.y + z0);
			final float endPos = spreadZ + (1.0f - delta) * (spreadZ * 0.5f);
			shots.addParticle(0, startPos, 0, 0, 0, 0, endPos);
		}
		shots.prepareTransform().setVector(dstPos);
		// Shots are attached to game at index 6 rather than to the crank itself.
		game.attachChild(6, shots);
	}

	@Override
	protected void advanceDepth(int aDelta) {
		super.advanceDepth(aDelta);

		switch (state) {
			case 101:
				// Column 0 cranks never engage; they only animate.
				if (column == 0)
					animateCubes(600);
				else {
					if (cooldown > 0) {
						cooldown -= aDelta;

						// Leaves the attack model once the countdown reaches zero.
						if (cooldown <= 0) {
							cooldown = 0;
							if (isOnAttackNode())
								setEngaged(false);
						}
					}

					// Engaging needs a finished cooldown and more than 2500 ms remaining;
					// rollChance is asked once per frame with the frame delta.
					if (cooldown == 0 && remainingMillis() > 2500)
						if (EnemyCatalog.rollChance(aDelta, 2.0f))
							setEngaged(true);

					// The cubes hold still while the attack model is shown.
					if (!isOnAttackNode())
						animateCubes(600);
				}
				break;
			case 100:
				// State 100 uses a 200 ms cycle, three times faster than the 600 ms idle motion.
				animateCubes(200);
				break;
		}
	}

	@Override
	public void process(Event aEvent) {
		super.process(aEvent);

		// Every unconsumed event in state 101 is consumed below, swipe or not, so later handlers
		// don't see it.
		if (!aEvent.consumed)
			if (state == 101) {
				if (aEvent.type == 128) {
					Pointer p = ((PointerEvent) aEvent).getPointer();
					if (!p.isCancelled()) {
						final float x = p.getFilteredVelocity(0);
						final float y = p.getFilteredVelocity(1);
						if (exceeds(y, -0.8333333f)) {
							if (isVerticalSwipe(x, y)) {
								// A vertical swipe during the attack pose is cancelled without
								// launching.
								if (!isOnAttackNode()) {
									launch(x);
									spin(-9.424778F, 1.0f, 0.0f, 0.0f);
									game.showComboHit(this, 1, 2);
									// 20% chance to play the kill sound.
									if (MathUtils.randomFloat() < 0.2f)
										game.findLayer().playSoundAt(game.findLayer().witchKilled);
								}
								p.cancel();
							}
						}
					}

				}

				aEvent.consume(this);
			}
	}

	@Override
	public void init() {
		super.init();

		// Restores the rest model and clears the cooldown so a reused crank starts idle.
		if (getModel() != restNode)
			setModel(restNode);
		cooldown = 0;
	}

	@Override
	public Spline getAnimation() {
		// No animation hint is given while the attack model is shown.
		return !isOnAttackNode() ? UvConstants.southUv : null;
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		if (MathUtils.randomFloat() < 0.5f)
			game.findLayer().playSoundAt(game.findLayer().witchAttack);
	}

	@Override
	void prepare() {
		super.prepare();
		// Column 1 cranks also spawn kind 20022 nodes through spawnMany when prepared.
		if (column == 1)
			game.spawnMany(6, 20022, 0, 2, this);
	}

}
