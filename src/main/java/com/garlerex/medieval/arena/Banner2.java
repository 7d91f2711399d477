/*
 * A Billboard whose per-frame update only advances frame counters for the count of emitter 0, with
 * the last argument false. The constructor reserves 16 entries up front.
 */
package com.garlerex.medieval.arena;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.world.entity.GameWorld;

public class Banner2 extends Billboard {

	protected Banner2(GameWorld wrld, int aTypeId, Bitmap2 aTexture, int aNumTiles0, int aNumTiles1) {
		super(wrld, aTypeId, 208, aTexture, aNumTiles0, aNumTiles1);
		allocate(16);
	}

	@Override
	protected void updateParticles(float aDelta) {
		updateCounters(aDelta, getEmitterCount(0), false);
	}

}
