/*
 * Draws bitmap-font text glyph by glyph from the font's texture, moving the start point for the
 * alignment bits.
 */
package com.nornetor.b.o.text;

import com.nornetor.render.anim.Graphics;
import com.nornetor.drawable.sprite.Bitmap2;

public class PlainTextRenderer extends FontHolder {
	public PlainTextRenderer(final int sizeMode, final float size) {
		super(sizeMode, size);
	}

	@Override
	public void drawText2(final Graphics g, final char[] chars, final int start, final int count,
			final float x, final float y, final int align) {
		final BitmapFont bitFont = (BitmapFont) font;
		float useX = x;
		float useY = y;
		// Bit 2 moves left by the full text width, bit 4 by half; bits 0x50 move up by the ascent,
		// 0x20 by half.
		if ((align & 2) != 0) {
			useX -= bitFont.measure(chars, start, count);
		} else if ((align & 4) != 0) {
			useX -= bitFont.measure(chars, start, count) / 2;
		}

		if ((align & 0x50) != 0) {
			useY -= bitFont.ascent;
		} else if ((align & 0x20) != 0) {
			useY -= bitFont.ascent / 2.0f;
		}

		float dx;
		final Bitmap2 texture = bitFont.getTexture();
		final boolean rasterFont = bitFont.hasAllFlags(64);
		final int end = start + count;
		float spaceWidth = bitFont.measureChar(' ');
		// A raster font (flag 64) advances every character by the width of a space; otherwise each
		// glyph advances by its own width. A character with no glyph draws nothing and advances
		// one space width.
		dx = rasterFont ? spaceWidth : 0.0f;
		for (int i = start; i < end; ++i) {
			final char c = chars[i];
			final Bounds b = bitFont.getGlyph(c);
			if (b == null) {
				dx = spaceWidth;
			} else {
				if (!rasterFont) {
					dx = bitFont.measureChar(c);
				}

				g.drawRegionSized(texture, b.left, b.top, b.right, b.bottom,
						0, useX, useY, 9);
			}
			useX += dx;
		}
	}

	@Override
	public void init() {
		// TextLayout's init, which marks the layout started and refreshes its font, runs only when
		// the font is a ProxyImageFont.
		if (getFont() instanceof ProxyImageFont == false) {
			return;
		}
		super.init();
	}
}
