/*
 * Text sprite that keeps its characters in a reusable buffer and lays them out through a
 * TextLayout. Text comes from setText or setTextBuffer, or from a Sequence whose string at the
 * index given to setSize is copied in. Each change calls invalidate, so applyFilter rebuilds
 * glyphs, advances and bounds, which render then draws.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.o.text.FontPainter;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.geometry.AxisBox;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Renderable;

public class TextLabel extends SpriteFont implements FontPainter, Renderable {
	private int							fontSize;
	/**
	 * Grows but never shrinks; only the first textLength characters are valid.
	 */
	private char[]						text;
	private int							textLength;
	protected int[]						glyphs;
	private float[]						advances;
	private int							letterSpacing;

	private Sequence					font;
	protected TextLayout				glyphRenderer;

	protected TextLabel(BitmapFontLoader renderer, int traceId) {
		super(renderer, 112, 0, traceId);
		setBits(2, 260);
		setFrameIndex(36);
	}

	protected TextLabel(TextLabel src) {
		super(src);
		text = (char[]) ArrayUtils.cloneArray(src.text);
		textLength = src.textLength;
		glyphs = (int[]) ArrayUtils.cloneArray(src.glyphs);
		glyphRenderer = src.glyphRenderer;
		advances = (float[]) ArrayUtils.cloneArray(src.advances);
		letterSpacing = src.letterSpacing;
		font = src.font;
		fontSize = src.fontSize;
	}

	/**
	 * A len of zero keeps the current buffer; a larger len replaces it with a new, empty array, so
	 * callers copy the text in afterwards.
	 */
	private void ensureCapacity(int len) {
		if (len > 0 && (text == null || text.length < len)) {
			text = new char[len];
		}
	}

	@Override
	protected AxisBox applyFilter(AxisBox in, AxisBox result) {
		// Empty text or a missing layout clears glyphs and advances, so render draws nothing, and
		// the bounds come back null.
		if (textLength == 0 || glyphRenderer == null) {
			glyphs = null;
			advances = null;
			result = null;
		} else {
			layoutGlyphs(in, result);

			if (!hasAllBits(3, 4)) {
				result.negate();
			}
		}

		return result;
	}

	@Override
	public final void process(Sequence layer) {
		this.font = layer;
		setSize(0);
	}

	@Override
	public final void paint(Sequence layer, TextLayout renderer) {
		process(layer);
		setRenderer(renderer);
	}

	public final void setFontRendererSize(Sequence layer, TextLayout renderer, int size) {
		process(layer);
		setRenderer(renderer);
		// frameIndex is passed on to both layoutLines and drawLines.
		setFrameIndex(size);
	}

	public void setRenderer(TextLayout renderer) {
		this.glyphRenderer = renderer;
		invalidate();
	}

	@Override
	public void render(Graphics renderer, Transform forward, int state) {
		if (glyphs != null) {
			AxisBox bb = getBounds();
			float dx = bb.minX + forward.getComponent(0);
			float dy = bb.minY + forward.getComponent(1);

			renderer.setColorAlpha(argb, state);
			glyphRenderer.drawLines(renderer, text, glyphs, advances, bb, state, dx, dy, frameIndex);
		}
	}

	public void setText(String input) {
		if (input == null) {
			textLength = 0;
			ensureCapacity(0);
		} else {
			// For example, "abc" copied into a 10-char buffer keeps that buffer and sets
			// textLength to 3.
			textLength = input.length();
			ensureCapacity(textLength);

			if (textLength > 0) {
				input.getChars(0, textLength, text, 0);
			}
		}

		invalidate();
	}

	public void setTextBuffer(StringBuffer input) {
		if (input == null) {
			textLength = 0;
			ensureCapacity(0);
		} else {
			textLength = input.length();
			ensureCapacity(textLength);

			if (textLength > 0) {
				input.getChars(0, textLength, text, 0);
			}
		}

		invalidate();
	}

	@Override
	public final int getSize() {
		return fontSize;
	}

	protected AxisBox layoutGlyphs(AxisBox in, AxisBox result) {
		// wrapText is passed the previous glyph array and the input box; layoutLines gets
		// frameIndex, letterSpacing and result, and its return value becomes advances.
		glyphs = glyphRenderer.wrapText(text, textLength, glyphs, in);
		advances = glyphRenderer.layoutLines(text, glyphs, frameIndex, letterSpacing, result);

		return result;
	}

	@Override
	public void setSize(int size) {
		this.fontSize = size;

		if (font != null) {
			setText(font.stringAt(size));
		}
	}

	public final Sequence findLayer() {
		return font;
	}

	/**
	 * One when no Sequence is set, otherwise the Sequence size.
	 */
	public int refreshChildren() {
		return font == null ? 1 : font.size();
	}

	@Override
	public void onAttach() {
		// Hands the layout's font either the whole Sequence, when one is set, or the current
		// characters.
		if (glyphRenderer != null) {
			Sequence frames = findLayer();
			if (frames != null) {
				glyphRenderer.getFont().accept(frames);
			} else if (textLength > 0) {
				glyphRenderer.getFont().appendText(text, 0, textLength);
			}
		}
	}

	@Override
	public Object copy() {
		return new TextLabel(this);
	}

	public final TextLayout getRenderer() {
		return glyphRenderer;
	}
}
