package com.nornetor.world.entity.widget;

import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * Schema 25: an icon node of the world.
 */
public class IconEntity extends SceneNode {

	public IconEntity(GameWorld world) {
		super(world, 25);
	}
}
