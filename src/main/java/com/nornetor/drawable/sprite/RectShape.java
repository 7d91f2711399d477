/*
 * Rectangle sprite that renders its bounds, shifted by the transform translation, in its colour.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.geometry.AxisBox;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Renderable;

public class RectShape extends SpriteFont implements Renderable {
	private float cornerRadius;

	protected RectShape(BitmapFontLoader renderer, int traceId) {
		super(renderer, 111, 0, traceId);
		setBits(2, 256);
	}

	protected RectShape(RectShape src) {
		super(src);
	}

	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	@Override
	public void render(Graphics renderer, Transform target, int state) {
		AxisBox bb = getBounds();
		float x = target.getComponent(0) + bb.minX;
		float y = target.getComponent(1) + bb.minY;
		float w = bb.maxX - bb.minX;
		float h = bb.maxY - bb.minY;

		renderer.setColorAlpha(argb, state);
		// With bits (3, 2) set, setTransform receives a rectangle one unit smaller in each
		// dimension; otherwise applyTransform receives the full size.
		if (hasAllBits(3, 2)) {
			renderer.setTransform(x, y, w - 1, h - 1);
		} else {
			renderer.applyTransform(x, y, w, h);
		}
	}

	public final float getCornerRadius() {
		return cornerRadius;
	}

	@Override
	public Object copy() {
		return new RectShape(this);
	}
}
