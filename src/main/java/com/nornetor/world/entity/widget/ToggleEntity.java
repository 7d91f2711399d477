package com.nornetor.world.entity.widget;

import com.nornetor.geometry.AxisBox;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * Schema 26: a background box around its children, grown on each side by the margin setScale
 * gives.
 */
public class ToggleEntity extends SceneNode {
	private float marginX, marginY;

	public ToggleEntity(GameWorld world, int schema, int type) {
		super(world, schema, type);
		// Group 2 bit 128 makes updateBounds fit the box to the children.
		setBits(2, 128);
	}

	public void setScale(float x, float y) {
		marginX = x;
		marginY = y;
		invalidate();
	}

	/**
	 * For example, children covering (0,0)-(10,10) with margins 3 give (-3,-3)-(13,13).
	 */
	@Override
	protected boolean intersects(AxisBox box) {
		boolean fitted = super.intersects(box);
		if (fitted) {
			box.minX -= marginX;
			box.maxX += marginX;
			box.minY -= marginY;
			box.maxY += marginY;
		}
		return fitted;
	}
}
