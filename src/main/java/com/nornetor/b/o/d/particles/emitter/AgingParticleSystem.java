/*
 * Moves each live particle by velocity times dt, grows it by a fixed size step and fades its alpha
 * linearly from a shared start value, removing it once its age reaches the lifetime, which stays
 * Integer.MAX_VALUE until setLifetime is called.
 */
package com.nornetor.b.o.d.particles.emitter;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.sprite.appearance.Appearance;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.world.entity.GameWorld;

public class AgingParticleSystem extends ParticleSystem2 {
	
	private float sizeGrowth;
	
	protected int lifetime = Integer.MAX_VALUE;

	public AgingParticleSystem(GameWorld gw, int pos, int col,
			Bitmap2 tex, int appearanceFlags, int static2) {
		super(gw, pos, col, 31, tex, 1, 1, appearanceFlags, static2);
		setRotationSpeed((float) Math.PI / 6);
	}

	@Override
	protected ParentNode createState(GeometryFactory geo) {
		Appearance app = (Appearance) super.createState(geo);
		app.applyImage(texture);
		app.getColorState().setEnabled(false);
		return app;
	}

	@Override
	protected void updateParticles(float dt) {
		int ageLimit = lifetime;
		int ageCounter = 0;
		int n = liveCount;
		float time100 = dt;
		byte[] argb = vertexData;
		int c2 = colorOffset;
		// Start alpha comes once from the first color byte of vertexData.
		int alphaGen = argb[colorOffset] & 0xFF;
		float[] pos = positions;
		float[] velocities = this.velocities;
		float[] sizes = this.sizes;
		int i = 0, pos0 = 0;
		// Freed slots hold Integer.MIN_VALUE and are skipped; the loop stops after liveCount live
		// ones.
		while (ageCounter < n) {
			int age = ages[i];
			if (age != Integer.MIN_VALUE) {
				ageCounter++;
				if (age >= ageLimit) {
					removeParticle(i);
				}
				else {
					// With start alpha 200, lifetime 100 and age 25, tweenFactor is 50 and alpha
					// becomes 150.
					int tweenFactor = age * alphaGen / ageLimit;
					int curAlpha = alphaGen - tweenFactor;
					pos[pos0+0] += time100 * velocities[pos0+0];
					pos[pos0+1] += time100 * velocities[pos0+1];
					pos[pos0+2] += time100 * velocities[pos0+2];
					sizes[i] += sizeGrowth;
					colors[c2] = (byte) curAlpha;
				}
			}
			i++;
			pos0 += 3;
			c2 += vertexStride;
		}
	}

	public void setLifetime(int ageLimit) {
		this.lifetime = ageLimit;
	}

	public void setSizeGrowth(float growth) {
		this.sizeGrowth = growth;
	}

}
