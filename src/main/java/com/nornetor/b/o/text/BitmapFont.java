package com.nornetor.b.o.text;

import com.nornetor.array.ArrayUtils;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.b.support.BitMath;

/**
 * Font drawn from a texture, with one Bounds per character in glyphMetrics, in the same order as
 * the characters.
 */
public class BitmapFont extends BaseFont
{
	//------------------------------------------------------------
	
	Bitmap2 texture;
	
	/**
	 * Characters covered by the glyphs in this font; holds only the first character when the set is a range.
	 */
	private char[] charSet;
	
	/**
	 * Number of characters in the font.
	 */
	private int charCount;

	/**
	 * Fixed advance per character; when zero, the width of each glyph is used.
	 */
	private int fixedWidth;
	
	/**
	 * Bounding boxes for each character in the font
	 */
	private Bounds[] glyphMetrics;
	
	/**
	 * Flag for characters set expressible as a range
	 */
	private boolean isRange;
	
	//------------------------------------------------------------	
	
	public BitmapFont(FontFactory manager, String name, int flags)
	{
		super(manager, name, flags);
		// Flag 0x10000 makes createGlyph return a ScaledTextRenderer.
		addFlags(0x10000);
	}

	//------------------------------------------------------------
	
	@Override
	public float measure(char[] s, int begin, int count)
	{
		float result;
		// With a fixed width every character counts, even one missing from the font. Otherwise
		// missing characters add 0.
		if (fixedWidth > 0)
		{
			result = fixedWidth * count;
		}
		else
		{
			int end = begin + count;
			result = 0;
			for (int i = begin; i < end; i++)
			{
				Bounds rect = getGlyph(s[i]);
				if (rect != null)
				{
					result += rect.right;
				}
			}
		}
		return result;
	}
	
	@Override
	public TextLayout createGlyph(int left, float top)
	{
		TextLayout renderer;
		if (hasAnyFlag(0x10000))
		{
			renderer = new ScaledTextRenderer(left, top);
		}
		else
		{
			renderer = new PlainTextRenderer(left, top);
		}
		renderer.setFont(this);
		return renderer;
	}
	
	//----------------------------------------------------------------------
	// Creation
	//----------------------------------------------------------------------
	
	/**
	 * Initialize from a contiguous range of characters
	 */
	protected void initRange(char rangeBegin, char rangeEnd, Bounds[] metrics)
	{
		charSet = new char[1];
		charSet[0] = rangeBegin;
		// Inclusive: 'A'..'Z' gives charCount 26.
		charCount = rangeEnd - rangeBegin + 1;
		setGlyphMetrics(metrics);
		isRange = true;
	}
	
	protected void setTexture(Bitmap2 img)
	{
		texture = img;
	}
	
	/**
	 * Initialize from an arbitrarily-ordered glyph palette
	 */
	protected void initCharSet(char[] chars, Bounds[] metrics)
	{
		charSet = chars;
		charCount = chars.length;
		setGlyphMetrics(metrics);
		isRange = false;
	}

	protected void setGlyphMetrics(Bounds[] x)
	{
		glyphMetrics = x;
	}
	
	/**
	 * Places glyph cells left to right, starting a new row when a cell would pass the texture width.
	 * A width of 0 starts at 1 and doubles up to 1024; a height of 0 becomes the next power of two
	 * that holds all rows. The resulting size is written to <code>texSize</code> when it is given.
	 * 
	 * @param grid characters to place
	 * @param fontHeight height of every cell
	 * @param spacing number of pixels between glyphs
	 * @return glyph layout info
	 */
	protected Bounds[] layoutGlyphs(char[]grid, float fontHeight, int[] texSize, int x, int y, int width, int height, int spacing)
	{
		// A given width is also the limit, so it never grows and glyphs wrap into rows. Width 0
		// starts at 1 and doubles up to 1024, e.g. a first glyph 10 wide grows it to 16. Every
		// glyph must be no wider than the limit, or wrapping never ends.
		int maxWidth = width;
		if (maxWidth == 0)
		{
			width = 1;
			maxWidth = 1024;
		}
		
		boolean fixedWidth = hasAnyFlag(0x40);
		
		int n = grid.length;
		// With flag 0x40 every cell takes the width of a space.
		int glyphWidth = fixedWidth ? (int)Math.ceil(measureChar(' ')) : 0;
		int glyphHeight = (int)Math.ceil(fontHeight);
		Bounds[] bb = new Bounds[n];
		for (int i = 0; i < n; i++)
		{
			if (!fixedWidth)
			{
				glyphWidth = (int)Math.ceil(measureChar(grid[i]));
			}
			while (x + glyphWidth > width)
			{
				if (width == maxWidth)
				{
					x = 0;
					y += glyphHeight;
				}
				else
				{
					width <<= 1;
				}
			}
			bb[i] = new Bounds(x, y, glyphWidth, glyphHeight);
			// Spacing follows each glyph but is not part of the fit test, so a cell may end flush
			// with the width.
			x += glyphWidth + spacing;
		}
		// Covers the last row: y 32 and glyph height 16 give 48, and a zero height becomes the
		// next power of two, 64.
		float maxHeight = y + glyphHeight;
		if (height == 0)
		{
			height = BitMath.nextPowerOfTwo((int)Math.ceil(maxHeight));
		}
		
		if (texSize != null)
		{
			texSize[0] = width;
			texSize[1] = height;
		}
		return bb;
	}
	
	//----------------------------------------------------------------------
	// Lookup
	//----------------------------------------------------------------------
	
	protected int indexOfChar(char ch)
	{
		int index;
		if (isRange)
		{
			// A range lookup is an offset from the first character; anything outside the range
			// yields -1.
			index = ch - charSet[0];
			if (index < 0 || index >= charCount)
			{
				index = -1;
			}
		}
		else
		{
			index = ArrayUtils.indexOf(charSet, ch);
		}
		return index;
	}
	
	/**
	 * Returns the glyph bounds for a character, or null if the font does not contain it.
	 */
	protected Bounds getGlyph(char ch)
	{
		int index = indexOfChar(ch);
		return index == -1 ? null : glyphMetrics[index];
	}
	
	//----------------------------------------------------------------------
	// Getters
	//----------------------------------------------------------------------
	
	public Bitmap2 getTexture()
	{
		return texture;
	}
	
	protected final Bitmap2 getCurrentTexture()
	{
		return texture;
	}
	
	protected char[] getCharSet()
	{
		return charSet;
	}
	
	protected int getCharCount()
	{
		return charCount;
	}
	
	protected char[] getAllChars()
	{
		// A range is expanded into a new array on every call; an explicit set is returned as the
		// stored array.
		return isRange ?
			createCharRange(charSet[0], (char)(charSet[0] + charCount - 1))
			: charSet;
	}
	
	protected final Bounds[] getGlyphMetrics()
	{
		return glyphMetrics;
	}
}
