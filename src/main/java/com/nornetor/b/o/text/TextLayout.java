/*
 * Base for text renderers: it holds a size mode and size, wraps text into [start, end) index pairs
 * and draws wrapped lines with horizontal alignment. init marks the layout started and calls
 * updateFont, which asks the font's factory for a font matching the current name, style bits and
 * computed size. The line-break buffer, character buffer and measure box are static and shared by
 * every instance.
 */
package com.nornetor.b.o.text;

import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Initializable;
import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.render.anim.Graphics;
import com.nornetor.geometry.AxisBox;
import com.nornetor.array.ArrayUtils;

public abstract class TextLayout implements Disposable, Initializable {
	private static final char[] breakChars = { '\n', ' ', ',', '.', '!', '?', ';', ':', '-' };
	/**
	 * Grows by doubling inside wrapLines; results are copied out, so callers never keep this
	 * array.
	 */
	private static int[] lineBreakBuffer = new int[16];
	protected static char[] charBuffer = new char[256];

	private static final AxisBox measureBox = new AxisBox();
	private boolean started, dirty;
	private float size;
	private short sizeMode = -1;

	public TextLayout(final int sizeMode, final float size) {
		setSizeMode(sizeMode);
		setSize(size);
	}

	public abstract float measureText(final char[] text, final int start, final int length);

	/**
	 * lines holds start/end pairs; one width is written per entry of totalWidths, and an empty
	 * range counts as 0.
	 */
	public float measureMaxWidth(final char[] text, final int[] lines, final float[] totalWidths) {
		float maxW = 0;
		int i, j;
		for (i = 0, j = 0; i < totalWidths.length; ++i, j += 2) {
			final int lineStart = lines[j + 0];
			final int lineEnd = lines[j + 1];
			float lineWidth;
			if (lineStart == lineEnd) {
				lineWidth = 0;
			} else {
				lineWidth = measureText(text, lineStart, lineEnd - lineStart);
			}

			if (totalWidths != null) {
				totalWidths[i] = lineWidth;
			}
			if (lineWidth > maxW) {
				maxW = lineWidth;
			}
		}
		return maxW;
	}

	public abstract BaseFont getFont();

	void setSize(final float size) {
		this.size = size;
	}

	void setSizeMode(final int sizeMode) {
		this.sizeMode = (short) sizeMode;
	}

	public abstract void setFont(final BaseFont font);

	public void drawChar(final Graphics g, final char c, final float x, final float y,
			final int align) {
		charBuffer[0] = c;
		drawText2(g, charBuffer, 0, 1, x, y, align);
	}

	public abstract void drawText2(final Graphics g, final char[] text, int start, int length,
			float x, float y, int align);

	public void drawLines(final Graphics g, final char[] text, final int[] lineRanges,
			final float[] lineWidths, final AxisBox bounds, final int align, float x, float y,
			final int clipFlags) {
		if (lineRanges == null) {
			return;
		}
		final float lineHeight = getLineSpacing();
		final float width = bounds.getWidth();
		// Alignment index 2 centres each line in the bounds width, 0 keeps it left, and any other
		// value aligns it right.
		final float alignIndex = GeometryUtils.alignmentIndex(align);
		for (int i = 0; i < lineRanges.length; i += 2) {
			float dx;
			if (alignIndex == 2.0f) {
				dx = (width - lineWidths[i >> 1]) / 2.0f;
			} else if (alignIndex == 0.0f) {
				dx = 0.0f;
			} else {
				dx = width - lineWidths[i >> 1];
			}
			final int lineStart = lineRanges[i];
			final int lineEnd = lineRanges[i + 1];
			if (lineStart != lineEnd) {
				// Each line is drawn with alignment 9 after its own horizontal offset, and y moves
				// down one line spacing even for empty lines.
				drawText2(g, text, lineStart, lineEnd - lineStart, x + dx, y, 9);
			}
			y += lineHeight;
		}
	}

	public float[] layoutLines(final char[] text, final int[] ranges, final int align,
			final float offsetY, final AxisBox bounds) {
		final float[] lineWidths = new float[ranges.length / 2];
		final float maxWidth = measureMaxWidth(text, ranges, lineWidths);
		// Three lines with spacing 20 and offsetY 4 give 3 * 20 + 2 * 4 = 68.
		final float totalHeight = lineWidths.length * getLineSpacing()
		+ (lineWidths.length - 1) * offsetY;
		measureBox.setFromXY(0.0f, 0.0f, maxWidth, totalHeight);
		GeometryUtils.layoutCopy(measureBox, align, 0, bounds);
		return lineWidths;
	}

	// Splits the text into [start, end) line ranges that fit maxWidth, breaking after break characters.
	protected int[] wrapLines(final char[] text, final int end, int[] outLines,
			final float maxWidth, final char[] breakCharacters) {
		int lastPos = 0;
		int lineCount = 0;
		while (true) {
			int found;
			int txtStart = lastPos;
			int width = 0;
			found = lastPos;
			while (true) {
				boolean moreToParse = false;
				for (int i = 0; i < breakCharacters.length; ++i) {
					final char breakChar = breakCharacters[i];
					// Break characters are tried in array order, and the first one whose segment
					// still fits is taken, not the nearest one in the text.
					final int index = ArrayUtils.indexOfRange(text, breakChar, found, end - found);
					if (index == -1) {
						continue;
					}
					// Periods right after the break character, as in an ellipsis, stay on the
					// current line.
					int k = index;
					if (k < end) {
						++k;
						while (k < end && text[k] == '.') {
							++k;
						}
					}
					float w = measureText(text, found, k - found);
					int lineEnd;
					// A space that would overflow the line is left out of the measured width.
					if ((width + w) > maxWidth && breakChar == ' ') {
						lineEnd = k - 1;
						w = measureText(text, found, lineEnd - found);
					} else {
						lineEnd = k;
					}
					// An accepted segment advances found and restarts the search from the first
					// break character.
					if (width + w <= maxWidth) {
						moreToParse = true;
						txtStart = lineEnd;
						width += w;
						found = k;
						break;
					}
				}

				if (moreToParse == false) {
					// When no break fits, the whole rest is taken if it fits; an empty line too
					// narrow for it is hard-broken instead.
					final float w = measureText(text, found, end - found);
					if (width + w <= maxWidth) {
						found = end;
						txtStart = end;
					} else if (width == 0) {
						int k = found + 1;
						// With 10-unit characters and maxWidth 50, k stops at found + 6, so five
						// characters are kept; at least one is kept even if none fits.
						while (k <= end && measureText(text, found, k - found) <= maxWidth) {
							++k;
						}
						found = Math.max(k - 1, Math.min(found + 1, end));
						txtStart = found;
					}
				}

				// A segment ending in a newline always ends the line.
				if (moreToParse == false || txtStart >= end
						|| text[txtStart - 1] == '\n') {
					break;
				}
			}

			// Trailing spaces and newlines are trimmed from the line end, but found still moves
			// past them.
			while (txtStart > lastPos) {
				final char c = text[txtStart - 1];
				if (c != ' ' && c != '\n') {
					break;
				}
				--txtStart;
			}

			if (lineBreakBuffer.length <= lineCount) {
				final int[] ib = new int[lineBreakBuffer.length * 2];
				System.arraycopy(lineBreakBuffer, 0, ib, 0, lineCount);
				lineBreakBuffer = ib;
			}
			lineBreakBuffer[lineCount++] = lastPos;
			lineBreakBuffer[lineCount++] = txtStart;

			if (found >= end) {
				break;
			}
			lastPos = found;
		}

		// The caller's array is reused only when its length matches exactly.
		if (outLines == null || outLines.length != lineCount) {
			outLines = new int[lineCount];
		}
		System.arraycopy(lineBreakBuffer, 0, outLines, 0, lineCount);
		return outLines;
	}

	public final int[] wrapText(final char[] chars, final int charCount, int[] breaks,
			final AxisBox bounds) {
		final float width = bounds.getWidth();
		// A width of 0 means no limit: text without a newline becomes a single pair written into
		// breaks, which then needs at least two entries, and text with newlines is split only at
		// them.
		if (width == 0) {
			if (ArrayUtils.indexOfRange(chars, '\n', 0, charCount) == -1) {
				if (breaks == null) {
					breaks = new int[] { 0, charCount };
				} else {
					breaks[0] = 0;
					breaks[1] = charCount;
				}
			} else {
				breaks = wrapLines(chars, charCount, breaks, Integer.MAX_VALUE, breakChars);
			}
		} else {
			// The width is cut to an int before wrapping.
			breaks = wrapLines(chars, charCount, breaks, (int) width, breakChars);
		}
		return breaks;
	}

	void markDirty() {
		dirty = true;
	}

	protected boolean isDirty() {
		return dirty;
	}

	public final int getSizeMode() {
		return sizeMode;
	}

	public final float getSize() {
		return size;
	}

	protected final FontFactory getFontFactory() {
		return (FontFactory) getFont().getPool();
	}

	@Override
	public void dispose() { }

	/**
	 * Size mode 0 or more reads that factory slot; -4 and -3 multiply size by the factory's Y or X
	 * scale (size 20 at scale 1.5 gives 30); -2 uses size as is; any other negative uses the font
	 * ascent.
	 */
	protected final float computeSize() {
		float returnValue;
		if (sizeMode >= 0) {
			returnValue = getFontFactory().getCharacterSize(sizeMode);
		} else {
			switch (sizeMode) {
			case -4:
				returnValue = size * getFontFactory().scaleY;
				break;
			case -3:
				returnValue = size * getFontFactory().scaleX;
				break;
			case -2:
				returnValue = size;
				break;
			default:
				returnValue = getFont().getAscent();
				break;
			}
		}
		return returnValue;
	}

	public abstract float getLineSpacing();

	public final boolean isStarted() {
		return started;
	}

	protected final void updateFont() {
		final BaseFont font = getFont();
		final FontFactory factory = (FontFactory) font.getPool();
		final String locale = factory.getLanguage();
		final String name;
		// A dirty layout follows the factory's current default font name; others keep their own
		// font name.
		if (isDirty()) {
			name = factory.getDefaultFontName();
		} else {
			name = font.getFontName();
		}

		final float size = computeSize();
		// Only the style and size bits 0xfc0 of the old font are kept for the lookup.
		final int style = font.getFlags() & 0xfc0;
		final BaseFont newFont = factory.findFont(name, style, size, locale);
		// A different font first takes the old font's state and commits its pending changes before
		// it is set.
		if (newFont != font) {
			newFont.copyFrom(font);
			newFont.commitPending();
			setFont(newFont);
		}
	}

	@Override
	public void init() {
		// started is set first, so putFont will not initialise this layout again.
		started = true;
		updateFont();
	}
}
