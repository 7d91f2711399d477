/*
 * Shape built from a flat array of x, y corner pairs, which holds two points after construction.
 * applyFilter computes the bounds from those points, widened by inset, and render draws one
 * rectangle between each pair of consecutive points, shifted by the transform translation.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.array.ArrayUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Renderable;
import com.nornetor.render.anim.TintedSprite;

public class PolygonShape extends TintedSprite implements Renderable {
	private float inset;
	protected float[] corners;

	protected PolygonShape(BitmapFontLoader renderer, int traceId) {
		super(renderer, 116, traceId);
		setBits(2, 4);
		corners = new float[4];
	}

	protected PolygonShape(PolygonShape src) {
		super(src);
		corners = (float[]) ArrayUtils.cloneArray(src.corners);
		inset = src.inset;
	}

	/**
	 * Each point grows the box; with a nonzero inset, each point instead adds a square reaching
	 * inset on every side of it. For example, points (0, 0) and (10, 5) with an inset of 2 give X
	 * from -2 to 12 and Y from -2 to 7.
	 */
	protected static void fillQuads(AxisBox bb, float[] corners, float inset) {
		bb.initExpandToFit();

		if (inset == 0) {
			for (int i = 0; i < corners.length; i += 2) {
				float cx1 = corners[i + 0], cy1 = corners[i + 1];
				bb.expandToFitPointF(cx1, cy1, 0);
			}
		} else {
			for (int i = 0; i < corners.length; i += 2) {
				float cx1 = corners[i + 0], cy1 = corners[i + 1];

				bb.expandToFitPointF(cx1 - inset, cy1 - inset, 0);
				bb.expandToFitPointF(cx1 + inset, cy1 - inset, 0);
				bb.expandToFitPointF(cx1 - inset, cy1 + inset, 0);
				bb.expandToFitPointF(cx1 + inset, cy1 + inset, 0);
			}
		}
	}

	/**
	 * Number of segments between consecutive points in n floats: 4 floats give one segment, 6
	 * floats give two.
	 */
	protected static int computeCount(int n) {
		return (n / 2) - 1;
	}

	@Override
	protected AxisBox applyFilter(AxisBox in, AxisBox result) {
		fillQuads(result, corners, inset);
		if (!hasAllBits(3, 4)) {
			result.negate();
		}

		return result;
	}

	public void setInset(float inset) {
		this.inset = inset;
	}

	public void setCorners(float corner1x, float corner1y, float corner2x, float corner2y) {
		corners[0] = corner1x;
		corners[1] = corner1y;
		corners[2] = corner2x;
		corners[3] = corner2y;
		invalidate();
	}

	@Override
	public void render(Graphics renderer, Transform forward, int frameInterval) {
		int idx1, idx2;

		idx2 = 2;
		idx1 = 0;

		float dx = forward.getComponent(0);
		float dy = forward.getComponent(1);

		renderer.setColorAlpha(argb, frameInterval);

		for (int i = 0, sz = computeCount(corners.length); i < sz; i++) {
			renderer.drawRect(corners[idx1 + 0] + dx, corners[idx1 + 1] + dy, corners[idx2 + 0] + dx, corners[idx2
					+ 1]
					+ dy);
			// Each rectangle's second corner becomes the first corner of the next one.
			idx1 = idx2;
			idx2 += 2;
		}
	}

	public final float getInset() {
		return inset;
	}

	@Override
	public Object copy() {
		return new PolygonShape(this);
	}
}
