/*
 * Bitmap-font renderer scaled by the computed size divided by the font ascent. Measurement, line
 * spacing, alignment shifts and advances are all multiplied by the scale, and each glyph is drawn
 * stretched to its scaled advance width and scaled, rounded-up ascent height.
 */
package com.nornetor.b.o.text;

import com.nornetor.render.anim.Graphics;
import com.nornetor.drawable.sprite.Bitmap2;

public class ScaledTextRenderer extends PlainTextRenderer {
	protected float scale = 1.0f;

	public ScaledTextRenderer(final int sizeMode, final float size) {
		super(sizeMode, size);
	}

	@Override
	public float measureText(char[] text, int start, int length) {
		return super.measureText(text, start, length) * scale;
	}

	@Override
	public void drawText2(final Graphics g, final char[] chars, final int start, final int count,
			final float x, final float y, final int align) {
		final BitmapFont bitFont = (BitmapFont) font;
		float textX = x;
		float textY = y;
		if ((align & 2) != 0) {
			textX -= bitFont.measure(chars, start, count) * scale;
		} else if ((align & 4) != 0) {
			textX -= scale * (bitFont.measure(chars, start, count)) * 0.5f;
		}

		if ((align & 0x50) != 0) {
			textY -= bitFont.ascent * scale;
		} else if ((align & 0x20) != 0) {
			textY -= bitFont.ascent * scale * 0.5f;
		}

		final Bitmap2 texture = bitFont.getTexture();
		final boolean rasterFont = bitFont.hasAllFlags(64);
		final int end = start + count;
		float glyphLength;
		float spaceWidth = bitFont.measureChar(' ');
		// A raster font advances every character by the scaled width of a space; otherwise each
		// glyph sets its own scaled width.
		glyphLength = (rasterFont) ? spaceWidth : 0.0f;
		glyphLength *= scale;
		// An ascent of 15.2 rounds up to 16, so a scale of 2 draws glyphs 32 units high.
		final float ah = scale * (float) Math.ceil(bitFont.ascent);
		for (int i = start; i < end; ++i) {
			final char c = chars[i];
			final Bounds b = bitFont.getGlyph(c);
			if (b == null) {
				// A character with no glyph draws nothing but still advances one scaled space
				// width.
				glyphLength = spaceWidth * scale;
			} else {
				if (!rasterFont) {
					glyphLength = scale * bitFont.measureChar(c);
				}

				g.drawRegion(texture, b.left, b.top, b.right, b.bottom,
						0, textX, textY, glyphLength, ah, 9);
			}
			textX += glyphLength;
		}
	}

	protected void setScale(final float scale) {
		this.scale = scale;
	}

	@Override
	public float getLineSpacing() {
		return super.getLineSpacing() * scale;
	}

	@Override
	public void init() {
		// TextLayout's init is not called, so only the scale changes: a computed size of 24 over
		// an ascent of 12 gives a scale of 2.
		final BaseFont font = getFont();
		setScale(computeSize() / font.getAscent());
	}
}
