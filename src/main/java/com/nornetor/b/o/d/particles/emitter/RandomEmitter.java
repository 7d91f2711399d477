/*
 * Emits particles into an attached ParticleSystem on a timer. Each tick subtracts the elapsed time
 * and emits once for every interval, with random jitter, that has run out, at a spawn point taken
 * from the given transform. Each particle's values are drawn at random from ranges set through
 * setVector and setDrift, then passed on to addParticleFull.
 */
package com.nornetor.b.o.d.particles.emitter;

import com.nornetor.b.core.Ready;
import com.nornetor.math.MathUtils;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;

public class RandomEmitter implements Ready {
	/**
	 * A single scratch point shared by all emitters, overwritten on every emission.
	 */
	private static final Vec3 scratchPoint = new Vec3();
	private ParticleSystem owner;
	private float jitter;
	private float spawnX, spawnY, spawnZ;
	private float driftX, driftY, driftZ;
	private float sizeX, sizeY, sizeZ;
	private float velocityX, velocityY, velocityZ;
	private float accelX, accelY, accelZ;
	private float timer;
	private float interval = 200f;
	/**
	 * -1 means each particle gets a random index below the owner's emitter total; attach sets a
	 * fixed one.
	 */
	private int fixedSeed = -1;
	private boolean enabled = true;
	private int emitterCount = 0;
	private int colorIndex = -1;

	public RandomEmitter() {
	}

	/**
	 * owner, fixedSeed, enabled and emitterCount are not copied, so the copy has defaults and must
	 * be attached before it can emit.
	 */
	public RandomEmitter(RandomEmitter src) {
		spawnX = src.spawnX;
		spawnY = src.spawnY;
		spawnZ = src.spawnZ;
		driftX = src.driftX;
		driftY = src.driftY;
		driftZ = src.driftZ;
		sizeX = src.sizeX;
		sizeY = src.sizeY;
		sizeZ = src.sizeZ;
		velocityX = src.velocityX;
		velocityY = src.velocityY;
		velocityZ = src.velocityZ;
		accelX = src.accelX;
		accelY = src.accelY;
		accelZ = src.accelZ;
		interval = src.interval;
		jitter = src.jitter;
		timer = src.timer;
		colorIndex = src.colorIndex;
	}

	public int generateParticle(float priX, float priY, float priZ,
			float f, float g, float h, float aliveTime, int initColor,
			int texIndex, int attrIndex, int flags) {
		return owner.addParticleFull(priX, priY, priZ, f, g, h, aliveTime,
				initColor, texIndex, attrIndex, flags);
	}

	public Object copy() {
		return new RandomEmitter(this);
	}

	public void setInterval(float iv, float j) {
		interval = iv;
		jitter = j;
		// Starting the timer at a random point within one interval staggers emitters that share
		// the same settings.
		timer = interval * MathUtils.randomFloat();
	}

	public void setDrift(float x, float y, float z) {
		driftX = x;
		driftY = y;
		driftZ = z;
	}

	/**
	 * Group 0 sets the size range, group 1 velocity, and anything else acceleration; the first
	 * argument goes to the X field and the third to the Z field.
	 */
	public void setVector(int group, float z, float y, float x) {
		if (group == 0) {
			sizeZ = x;
			sizeY = y;
			sizeX = z;
		} else if (group == 1) {
			velocityZ = x;
			velocityY = y;
			velocityX = z;
		} else {
			accelZ = x;
			accelY = y;
			accelX = z;
		}
	}

	public final void tick(int totalTime, Transform tran) {
		if (enabled)
			emitParticles(totalTime, tran);
	}

	public void attach(ParticleSystem newSystem, int totalVertexCount) {
		owner = newSystem;
		fixedSeed = totalVertexCount;
	}

	// Each value is base + (max - base) * random, per group.
	public final int emitAt(float x, float y, float z) {
		// With sizeX 1, sizeY 2, sizeZ 4 and a random value of 0.5, this gives 1 + 2 + 2*0.5 = 4;
		// the size, velocity, acceleration and drift results become addParticleFull's f, g, h and
		// aliveTime arguments.
		return generateParticle(x, y, z, sizeX + sizeY
				+ (sizeZ - sizeY) * MathUtils.randomFloat(), velocityX
				+ velocityY + (velocityZ - velocityY) * MathUtils.randomFloat(),
				accelX + accelY + (accelZ - accelY) * MathUtils.randomFloat(),
				driftX + driftY + (driftZ - driftY) * MathUtils.randomFloat(),
				colorIndex,
				fixedSeed != -1 ? fixedSeed : MathUtils.randomInt(owner
						.getEmitterTotal()), 0, emitterCount);
	}

	public final ParticleSystem getOwner() {
		return owner;
	}

	protected void emitParticles(int interval, Transform xform) {
		timer -= interval;
		// With an interval of 200, no jitter, a timer at 50 and 450 elapsed, the timer goes -400,
		// -200, 0, 200, so three particles are emitted.
		while (timer <= 0) {
			timer += this.interval
					+ (MathUtils.randomFloat() * 2 - 1) * jitter;
			// A zero spawn offset uses the transform's own vector; otherwise the offset is passed
			// through accumulateInto with the transform.
			if (spawnX == 0 && spawnY == 0 && spawnZ == 0) {
				xform.getVector(scratchPoint);
			} else {
				scratchPoint.x = spawnX;
				scratchPoint.y = spawnY;
				scratchPoint.z = spawnZ;
				xform.accumulateInto(scratchPoint, 1);
			}
			emitAt(scratchPoint.x, scratchPoint.y, scratchPoint.z);
		}
	}

	@Override
	public boolean isReady() {
		return enabled;
	}
}
