package com.garlerex.medieval.arena;

import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.engine.graphics.node.StateFactory;
import com.nornetor.sprite.appearance.Appearance;
import com.nornetor.sprite.appearance.ColorState;
import com.nornetor.engine.graphics.texture.Texture;
import com.nornetor.world.entity.GameWorld;

/**
 * Sprite emitter whose colour state is hidden and disabled. Flags 1, 2 and 4 are always added to
 * aMaxSlots.
 */
public abstract class Billboard extends SpriteEmitter {

	protected Billboard(GameWorld wrld, int aTypeId, int aMaxSlots, Texture aTexture, int aNumTiles0, int aNumTiles1) {
		super(wrld, 20026, aTypeId, aMaxSlots | 1 | 2 | 4, aTexture, aNumTiles0, aNumTiles1, -1, -1);
		setRenderFlags(33554432);
		setSlotFlags(2, 2048);
	}

	@Override
	protected ParentNode createState(StateFactory aFactory) {
		Appearance base = (Appearance) super.createState(aFactory);
		base.applyImage(texture);

		ColorState cs = base.getColorState();
		cs.setVisible(false);
		cs.setEnabled(false);
		return base;
	}
}
