/*
 * Draws a tinted colour through a Renderer3D and can also draw an inner Sprite stretched to the
 * renderer's clip size. The bounds of that inner sprite are set by fillValues for target 20, with
 * the size clamped to a source bitmap. Retain and release callbacks keep a simple counter.
 */
package com.nornetor.b.o.d.particles;

import com.nornetor.b.core.CopyUtils;
import com.nornetor.flags.FlagUtil;
import com.nornetor.math.MathUtils;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.refcount.RefListener;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Renderable;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.gfx.vertex.Sprite;
import com.nornetor.drawable.sprite.Bitmap2;

public class ColorSprite extends TintedSprite implements RefListener, Renderable {
	/**
	 * Incremented by onRetain and decremented by onRelease, so calls must come in pairs; being a
	 * byte, it wraps past 127.
	 */
	private byte lockCount;
	private Bitmap2 sizeSource;
	private int flags;
	private int sortKey = 0;
	private Sprite effect;
	private int status = 0;

	/**
	 * The inner sprite is duplicated through CopyUtils.copyOf while the size-source bitmap
	 * reference is shared with the source.
	 */
	protected ColorSprite(ColorSprite src) {
		super(src);
		lockCount = src.lockCount;
		flags = src.flags;
		sizeSource = src.sizeSource;
		sortKey = src.sortKey;
		status = src.status;
		effect = (Sprite) CopyUtils.copyOf(src.effect);
	}

	/**
	 * Without an inner sprite there is no region to set, so the bounds are dropped silently.
	 */
	public void setBounds(int x, int y, int i, int j) {
		if (effect != null)
			effect.setRegion(x, y, i, j);
	}

	public ColorSprite(GeometryFactory factory) {
		super(factory, 413, 0);
	}

	@Override
	public void render(Graphics g, Transform xform, int flags) {
		Renderer3D g3d = (Renderer3D) g;
		int newFlags = this.flags;
		Sprite e = effect;
		newFlags |= (e == null && findLayer() ? 1 : 0);
		g3d.drawFlags(argb, newFlags);
		if (e != null) {
			// The inner sprite is resized to the clip on every render, so a size set elsewhere
			// does not persist between draws.
			e.setSize(g3d.getClipX(), g3d.getClipY());
			e.render(g3d, xform, flags);
		}

	}

	@Override
	public boolean fillValues(int targetId, float[] target) {
		boolean handled = super.fillValues(targetId, target);
		if (handled == false)
			switch (targetId) {

			case 20:
				// x, y and an optional size clamped to the source bitmap
				handled = true;
				// Needs at least two entries and a non-null sizeSource; with a 256x128 bitmap, {5,
				// 7, 300, -4} gives bounds 5, 7, 256, 0, while any length other than four uses the
				// full bitmap size.
				int x = (int) target[0];
				int y = (int) target[1];
				int w = sizeSource.getWidth();
				int h = sizeSource.getHeight();
				if (target.length == 4) {
					w = MathUtils.clampInt((int) target[2], 0, w);
					h = MathUtils.clampInt((int) target[3], 0, h);
				}
				setBounds(x, y, w, h);
				break;
			}
		return handled;
	}

	@Override
	public final void onRetain(Object referrer) {
		lockCount++;
	}

	@Override
	public final void onRelease(Object referrer) {
		lockCount--;
	}

	public final boolean findLayer() {
		return FlagUtil.hasAnyBits(flags, 1);
	}

	@Override
	public Object copy() {
		return new ColorSprite(this);
	}

}
