/*
 * Base for textured particle systems of kind 20026. The constructor forces the low bits of the
 * slot mask on, and createState applies the texture and then turns the color state off.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.o.d.particles.emitter.ParticleSystem2;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.sprite.appearance.Appearance;
import com.nornetor.sprite.appearance.ColorState;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.world.entity.GameWorld;

public abstract class Billboard extends ParticleSystem2 {

	protected Billboard(GameWorld wrld, int aTypeId, int aMaxSlots, Bitmap2 aTexture, int aNumTiles0, int aNumTiles1) {
		// OR-ing 1 | 2 | 4 forces the three lowest bits on whatever the subclass passes; for
		// example, Banner2's 208 becomes 215.
		super(wrld, 20026, aTypeId, aMaxSlots | 1 | 2 | 4, aTexture, aNumTiles0, aNumTiles1, -1, -1);
		addFlags(33554432);
		setBits(2, 2048);
	}

	@Override
	protected ParentNode createState(GeometryFactory aFactory) {
		Appearance base = (Appearance) super.createState(aFactory);
		base.applyImage(texture);

		// Color state is both hidden and disabled here, so every subclass that goes through
		// super.createState inherits that setting.
		ColorState cs = base.getColorState();
		cs.setVisible(false);
		cs.setEnabled(false);
		return base;
	}
}
