/*
 * Abstract pixel source with a width, height and flag word; subclasses supply the pixel array and
 * renderer, and encode converts those pixels into bytes through ColorUtil.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.pool.BaseNode;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.Graphics;

public abstract class Bitmap2 extends BaseNode {
	protected int width;
	protected int height;
	private int flags;

	protected Bitmap2(BitmapFontLoader host, int flags) {
		super(host, 102);
		setFlags(flags);
	}

	protected void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	protected void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Reads pixels from getPixels; with swapRedBlue set they first pass through
	 * ColorUtil.premultiplyArray, then a bytesPerPoint of 2 uses toBytes and any other value uses
	 * toBytesWithFormat.
	 */
	public byte[] encode(int bytesPerPoint, boolean swapRedBlue) {
		int[] data = getPixels();
		if (swapRedBlue) {
			ColorUtil.premultiplyArray(data);
		}

		return bytesPerPoint == 2 ? ColorUtil.toBytes(data) : ColorUtil.toBytesWithFormat(data, bytesPerPoint);
	}

	public abstract Graphics getRenderer();

	public abstract int[] getPixels();

	protected final BitmapFontLoader getHost() {
		return (BitmapFontLoader) pool;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * This is float division, so a width of zero yields infinity, or NaN when height is also zero.
	 */
	public final float getAspect() {
		return (float) height / width;
	}

	public byte[] getData() {
		return null;
	}

	public int getFlagsValue() {
		return flags;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * True when flag 32 is clear, or when flag 128 is set whatever flag 32 holds.
	 */
	public final boolean isVisible() {
		return !hasAllFlags(32) || hasAllFlags(128);
	}
}
