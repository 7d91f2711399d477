package com.nornetor.world.entity.widget;

import com.nornetor.geometry.AxisBox;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * Schema 26: a background box that fills the area its parent gives, inset on each side by the
 * margin setScale gives, whatever children it holds.
 */
public class ToggleEntity extends SceneNode {
	private float marginX, marginY;

	public ToggleEntity(GameWorld world, int schema, int type) {
		super(world, schema, type);
		// Group 2 bit 4 makes updateBounds take the box from applyFilter.
		setBits(2, 4);
	}

	public void setScale(float x, float y) {
		marginX = x;
		marginY = y;
		invalidate();
	}

	/**
	 * For example, an area (0,0)-(100,50) with margins 3 gives (3,3)-(97,47).
	 */
	@Override
	protected AxisBox applyFilter(AxisBox target, AxisBox clip) {
		clip.copyFrom(target);
		clip.minX += marginX;
		clip.maxX -= marginX;
		clip.minY += marginY;
		clip.maxY -= marginY;
		return clip;
	}
}
