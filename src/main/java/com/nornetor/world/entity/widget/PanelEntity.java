package com.nornetor.world.entity.widget;

import com.nornetor.geometry.AxisBox;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * Schema 24: a panel whose bounds are a fixed size set per axis, whatever its children cover.
 */
public class PanelEntity extends SceneNode {
	private final AxisBox size = new AxisBox();

	public PanelEntity(GameWorld world) {
		super(world, 24);
		// Group 2 bit 4 makes updateBounds take the bounds from applyFilter.
		setBits(2, 4);
	}

	/**
	 * Sets the extent on two axes, each from 0; for example (0, 10, 1, 10) gives a 10 by 10 box.
	 */
	public void setBounds(int axisA, float sizeA, int axisB, float sizeB) {
		size.setMax(axisA, sizeA);
		size.setMax(axisB, sizeB);
		invalidate();
	}

	@Override
	protected AxisBox applyFilter(AxisBox target, AxisBox clip) {
		clip.copyFrom(size);
		return clip;
	}
}
