/*
 * Layout that holds its BaseFont directly, measuring text with it and using its ascent as line
 * spacing.
 */
package com.nornetor.b.o.text;

public abstract class FontHolder extends TextLayout {
	protected BaseFont font;

	public FontHolder(final int sizeMode, final float size) {
		super(sizeMode, size);
	}

	@Override
	public float measureText(final char[] text, final int start, final int length) {
		return font.measure(text, start, length);
	}

	@Override
	public final BaseFont getFont() {
		return font;
	}

	@Override
	public void setFont(final BaseFont newFont) {
		// When the held font is a FontProvider, the new font goes to the provider's source layout,
		// which is handed back, so the provider stays the held font.
		if (font instanceof FontProvider) {
			final FontProvider provider = (FontProvider) font;
			final TextLayout layout = provider.getSource();
			layout.setFont(newFont);
			provider.setSource(layout);
		} else {
			this.font = newFont;
		}
	}

	@Override
	public float getLineSpacing() {
		return font.ascent;
	}
}
