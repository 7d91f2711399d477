/*
 * Draws outlined text: the inner layout is stamped in the outline color at every integer offset
 * around the position, then once in the fill color at the centre. Offsets are fractions of the
 * inner line spacing, recomputed whenever the inner layout or font changes.
 */
package com.nornetor.b.o.text;

import com.nornetor.render.anim.Graphics;

public class OutlineTextRenderer extends DecoratedTextRenderer {
	private int outlineColor, fillColor;
	private float offsetX, offsetY;
	private int scaledOffsetX, scaledOffsetY;

	private void updateOffsets() {
		float lineSpacing = inner.getLineSpacing();
		// A fraction 0.05 with line spacing 30 gives (int) 1.5 = 1; each offset is at least 1
		// pixel.
		scaledOffsetX = Math.max(1, (int) (offsetX * lineSpacing));
		scaledOffsetY = Math.max(1, (int) (offsetY * lineSpacing));
	}

	@Override
	public float measureText(char[] text, int start, int length) {
		// Each character adds twice the horizontal offset, the outline's spread on both sides.
		return inner.measureText(text, start, length) + (Math.abs(scaledOffsetX) * length) * 2;
	}

	/**
	 * Does not recompute the pixel offsets; they change on the next setInner or setFont.
	 */
	public void setOffset(final float x, final float y) {
		offsetX = x;
		offsetY = y;
	}

	public void setColors(final int outlineColor, final int fillColor) {
		this.outlineColor = outlineColor;
		this.fillColor = fillColor;
	}

	@Override
	public void setInner(final TextLayout inner) {
		super.setInner(inner);
		updateOffsets();
	}

	@Override
	public void setFont(final BaseFont font) {
		super.setFont(font);
		updateOffsets();
	}

	@Override
	public void drawText2(final Graphics g, final char[] text, final int start, final int length,
			final float x, final float y, final int align) {
		// Shifting by the offset keeps the outline from reaching left of or above x and y; offsets
		// 1 and 1 give 9 outline draws plus one fill draw.
		final float useX = x + scaledOffsetX;
		final float useY = y + scaledOffsetY;
		g.storeFlags(outlineColor);
		for (int yj = -scaledOffsetY; yj <= scaledOffsetY; ++yj) {
			for (int xi = -scaledOffsetX; xi <= scaledOffsetX; ++xi) {
				inner.drawText2(g, text, start, length, useX + xi, useY + yj, align);
			}
		}
		g.storeFlags(fillColor);
		inner.drawText2(g, text, start, length, useX, useY, align);
	}

	@Override
	public float getLineSpacing() {
		return inner.getLineSpacing() + Math.abs(scaledOffsetY) * 2;
	}
}
