/*
 * Wraps another TextLayout: the font is read from and set on the inner layout, and setInner copies
 * its size mode and size so both report the same sizing.
 */
package com.nornetor.b.o.text;

public abstract class DecoratedTextRenderer extends TextLayout {
	protected TextLayout inner;

	public DecoratedTextRenderer() {
		super(-1, 0.0f);
	}

	@Override
	public final BaseFont getFont() {
		return inner.getFont();
	}

	public void setInner(final TextLayout textLayout) {
		inner = textLayout;
		setSizeMode(inner.getSizeMode());
		setSize(inner.getSize());
	}

	@Override
	public void setFont(final BaseFont font) {
		inner.setFont(font);
	}
}
