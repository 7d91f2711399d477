/*
 * Animator whose createHandle returns a reused AxisBox spanning the transform rectangle from (x,
 * y) to (x + width, y + height) when flag 32 is set, and null otherwise.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.GeometricShape3D;
import com.nornetor.geometry.Rect2D;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.SceneHost;
import com.nornetor.world.entity.SceneNode;

public class ClipShape extends Animator {
	private AxisBox				clipBounds;

	protected ClipShape(SceneHost sh) {
		super(sh);
		clipBounds = new AxisBox();
		addFlags(96);
	}

	@Override
	protected GeometricShape3D createHandle(Graphics renderer, SceneNode node, int phase) {
		Rect2D matrix = getTransform();
		// The same clipBounds instance comes back on every call, so a caller that keeps it sees it
		// overwritten on the next call.
		AxisBox	clipShape = clipBounds;

		if (hasAllFlags(32)) {
			float x1 = matrix.x;
			float y1 = matrix.y;
			float x2 = matrix.x + matrix.width;
			float y2 = matrix.y + matrix.height;
			clipShape.setFromXY(x1, y1, x2, y2);
		} else {
			clipShape = null;
		}

		return clipShape;
	}
}
