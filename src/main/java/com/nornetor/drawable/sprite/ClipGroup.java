/*
 * Scene node with two child slots: an image sprite at 0 and a text label at 1. attachSources
 * places both and, given an old clip, builds clipRect from the image bounds and that clip's
 * extents; onBounds then fits the label to clipRect and centres its translation on that box.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.geometry.AxisBox;
import com.nornetor.render.anim.BaseRenderContext;
import com.nornetor.world.entity.SceneNode;

public class ClipGroup extends SceneNode {
	private AxisBox	clipRect;

	public ClipGroup(BaseRenderContext session, int traceId) {
		super(session, 118, traceId);
		setBits(2, 128);
		initChildrenWithMode(2, false);
	}

	public void attachSources(ImageSprite img, TextLabel label, AxisBox oldClip) {
		img.reset();
		setChildAt(0, img);
		setChildAt(1, label);

		// Without an old clip, clipRect stays null and onBounds leaves the label alone.
		if (oldClip != null) {
			clipRect = new AxisBox();
			clipRect.setLerpFactors(img.getBounds(), oldClip.minX, oldClip.minY, oldClip.minZ, oldClip.maxX, oldClip.maxY,
					oldClip.maxZ);
			label.setBits(2, 32);
		}
	}

	@Override
	protected void onBounds(AxisBox raw3D) {
		// Slot 1 must hold a TextLabel, as attachSources puts there, or this cast fails.
		TextLabel tag = (TextLabel) getChild(1);

		if (clipRect != null) {
			tag.updateBounds(clipRect);
			tag.prepareTransform().setTranslation(clipRect.centerX(), clipRect.centerY(), clipRect.centerZ());
		}
	}
}
