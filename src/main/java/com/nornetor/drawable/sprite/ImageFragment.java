/*
 * Pairs a primary and a fallback glyph region with scale, offset and alignment, which default to
 * 1, 0 and 36; the constructors trim both regions to the same cell range before choosing which one
 * becomes primary.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.b.core.Copyable;
import com.nornetor.log.Log2;

public class ImageFragment implements Copyable {
	private GlyphRegion primary, fallback;
	private float scale;
	private int offset, alignment;

	public void copyFrom(ImageFragment src) {
		primary = src.primary;
		fallback = src.fallback;
		scale = src.scale;
		offset = src.offset;
		alignment = src.alignment;
	}

	@Override
	public Object copy() {
		return new ImageFragment(this);
	}

	public final GlyphRegion getFallback() {
		return fallback;
	}

	public final GlyphRegion getPrimary() {
		return primary;
	}

	/**
	 * Returns null for null, the region itself when its cell count already equals dataCount, and
	 * subGrid(u, dataCount) otherwise.
	 */
	private static GlyphRegion pickSize(GlyphRegion rg, int u, int dataCount) {
		if (rg == null) {
			return null;
		} else {
			return rg.getCellCount() != dataCount ? rg.subGrid(u, dataCount) : rg;
		}
	}

	public ImageFragment(GlyphRegion rg, int u, int dataCount) {
		this(rg.subGrid(u, dataCount), rg);
	}

	/**
	 * Covers cells 0 to getCellCount, so pickSize leaves the first region unchanged.
	 */
	public ImageFragment(GlyphRegion rg, GlyphRegion fallback) {
		this(rg, fallback, 0, rg.getCellCount());
	}

	/**
	 * Fallback is always the trimmed first input. Primary is the trimmed second input when that
	 * exists, which is asserted to have layout flag 1; otherwise it is the trimmed first input if
	 * its flag is 1, and otherwise it stays null.
	 */
	public ImageFragment(GlyphRegion input1, GlyphRegion input2, int u, int dataCount) {
		scale = 1;
		offset = 0;
		alignment = 36;

		GlyphRegion useFirst = pickSize(input1, u, dataCount);
		GlyphRegion useSecond = pickSize(input2, u, dataCount);

		if (useSecond != null) {
			Log2.assertTrue("ImageFragment", "<init>", useSecond.getLayoutFlag() == 1);
			primary = useSecond;
		} else if (useFirst != null && useFirst.getLayoutFlag() == 1) {
			primary = useFirst;
		}

		fallback = useFirst;
	}

	public ImageFragment(ImageFragment src) {
		scale = 1;
		offset = 0;
		alignment = 36;
		copyFrom(src);
	}

	public ImageFragment setScale(float scale) {
		this.scale = scale;
		return this;
	}

	public ImageFragment setAlignment(int alignment) {
		this.alignment = alignment;
		return this;
	}

	public final float getScale() {
		return scale;
	}

	public final int getOffset() {
		return offset;
	}

	public final int getAlignment() {
		return alignment;
	}
}
