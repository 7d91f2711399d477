/*
 * Bitmap font whose glyph bounds come from layoutGlyphs over a requested character range or set,
 * after which the subclass's relayout redraws the texture. Two stored values live in separate
 * fields; setting either raises flag 262144, and getTexture calls relayout while that flag is set.
 */
package com.nornetor.b.o.text;

import com.nornetor.render.anim.PixelVisitor;
import com.nornetor.drawable.sprite.Bitmap2;

public abstract class TextBlock extends BitmapFont implements PixelVisitor {
	private int primaryValue, alternateValue;
	private int startIndex, endIndex;

	public TextBlock(final FontFactory factory, final String fontName, final int style) {
		super(factory, fontName, style);
	}

	private Bounds[] layoutRuns(final char[] chars) {
		final int[] values = new int[2];
		// layoutGlyphs writes two ints into values, kept as the start and end indices.
		final Bounds[] runs = layoutGlyphs(chars, getAscent(), values, 0, 0, 0, 0, 1);
		startIndex = values[0];
		endIndex = values[1];
		return runs;
	}

	@Override
	public void setArgb(final int index, final int value) {
		if (index == 1) {
			alternateValue = value;
		} else {
			primaryValue = value;
		}
		addFlags(262144);
	}

	@Override
	protected void setTexture(final Bitmap2 texture) {
		// The previous texture is disposed before the new one replaces it.
		if (this.texture != null) {
			this.texture.dispose();
		}
		super.setTexture(texture);
	}

	@Override
	protected boolean acceptsRange(final char start, final char end) {
		// The range is expanded into its characters, laid out, stored, and the texture rebuilt;
		// the result is always true.
		initRange(start, end, layoutRuns(BaseFont.createCharRange(start, end)));
		relayout();
		return true;
	}

	@Override
	protected boolean acceptsChars(final char[] chars) {
		// Subclasses may rewrite the characters before layout; the default returns them unchanged.
		final char[] transformed = transformText(chars);
		initCharSet(transformed, layoutRuns(transformed));
		relayout();
		return true;
	}

	public final int getValue(final int index) {
		return index == 1 ? alternateValue : primaryValue;
	}

	protected char[] transformText(final char[] sourceText) {
		return sourceText;
	}

	protected abstract void relayout();

	@Override
	public Bitmap2 getTexture() {
		if (hasAllFlags(262144))
			relayout();
		return super.getTexture();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the texture keeps a later setTexture from disposing it again.
		if (texture != null) {
			texture.dispose();
			texture = null;
		}
	}

	protected int getStartIndex() {
		return startIndex;
	}

	protected int getEndIndex() {
		return endIndex;
	}
}
