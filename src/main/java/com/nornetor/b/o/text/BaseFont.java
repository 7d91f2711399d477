/*
 * Abstract font node that gathers the characters it must support and measures text through a
 * subclass's measure. Characters arrive either as text, from appendText, appendChars or onLine,
 * merged through StringUtil.uniqueChars, or as an inclusive range from setRange or setAsciiRange.
 * commitPending then hands one of them to the acceptsChars or acceptsRange hooks and clears it.
 * Subclasses supply measure and createGlyph, and may read the ascent, descent and alias fields
 * directly.
 */
package com.nornetor.b.o.text;

import com.nornetor.pool.BaseNode;
import com.nornetor.b.text.LineListener;
import com.nornetor.b.text.StringUtil;
import com.nornetor.b.ai.text.Sequence;

public abstract class BaseFont extends BaseNode implements LineListener
{
	private String fontName;
	protected float ascent, descent;
	protected String alias;
	
	private String pendingText;
	/**
	 * A rangeStart of zero means no range is pending, so a range that begins at character 0 is
	 * never committed.
	 */
	private char rangeStart = 0, rangeEnd = 0;
	
	/**
	 * One-element scratch array reused by measureChar; each call overwrites it before measure
	 * runs.
	 */
	protected char[] charBuffer;
	
	//------------------------------------------------------------
	
	protected BaseFont(FontFactory mgr, String name, int flags)
	{
		super(mgr, 103);
		charBuffer = new char[1];
		setFontName(name);
		addFlags(flags);
	}
	
	//------------------------------------------------------------
	
	public abstract float measure(char[] s, int begin, int count);
	
	public abstract TextLayout createGlyph(int left, float top);
	
	public float measureChar(char ch)
	{
		charBuffer[0] = ch;
		return measure(charBuffer, 0, 1);
	}
	
	//------------------------------------------------------------
	
	public void accept(Sequence text)
	{
		text.writeTo(this);
	}
	
	/**
	 * For a BitmapFont, a char count equal to the charSet length marks an explicit set, which is
	 * appended as text. Otherwise charSet holds only the first character and the range is rebuilt:
	 * charSet ['A'] with count 26 becomes setRange('A', 'Z'). Fonts of any other type leave this
	 * one unchanged.
	 */
	public void copyFrom(BaseFont src)
	{
		if (src instanceof BitmapFont)
		{
			BitmapFont src1 = (BitmapFont)src;
			char[] chars = src1.getCharSet();
			if (chars != null)
			{
				int charCount = src1.getCharCount();
				if (charCount == chars.length)
				{
					appendChars(chars);
				}
				else
				{
					char start = chars[0];
					setRange(start, (char)(start + charCount - 1));
				}
			}
		}
	}
	
	//------------------------------------------------------------
	
	protected void setFontName(String s)
	{
		fontName = s;
	}
	
	protected boolean acceptsRange(char min, char max)
	{
		return true;
	}
	
	protected boolean acceptsChars(char[] ch)
	{
		return true;
	}
	
	//------------------------------------------------------------
	
	public void setRange(char min, char max)
	{
		// Pending text is dropped because commitPending would prefer it over the new range.
		pendingText = null;
		rangeStart = min;
		rangeEnd = max;
	}
	
	protected void setDescent(float descent)
	{
		this.descent = descent;
	}
	
	public void setAlias(String s)
	{
		alias = s;
		// Flag 0x1000 tracks whether an alias is set.
		if (s != null)
		{
			addFlags(0x1000);
		}
		else
		{
			removeFlags(0x1000);
		}
	}
	
	public void appendText(char[] s, int offset, int count)
	{
		pendingText = StringUtil.uniqueChars(pendingText, new String(s, offset, count));
	}
	
	protected void setAscent(float x)
	{
		ascent = x;
	}
	
	@Override
	public void onLine(String s)
	{
		pendingText = StringUtil.uniqueChars(pendingText, s);
	}
	
	public void appendChars(char[] s)
	{
		appendText(s, 0, s.length);
	}
	
	public final String getFontName()
	{
		return fontName;
	}
	
	public final float getDescent()
	{
		return descent;
	}
	
	public final float getAscent()
	{
		return ascent;
	}
	
	public final String getAlias()
	{
		return alias;
	}
	
	public void setAsciiRange()
	{
		setRange(' ', '~');
	}
	
	//------------------------------------------------------------
	
	public void commitPending()
	{
		// Pending text takes precedence: if text and a range are both pending, only the text is
		// committed here, and the range stays until a later call.
		if (pendingText != null)
		{
			// Control characters are removed before the set reaches acceptsChars; the results of
			// both hooks are ignored.
			pendingText = StringUtil.stripControlChars(pendingText);
			acceptsChars(pendingText.toCharArray());
			pendingText = null;
		}
		else if (rangeStart != 0)
		{
			acceptsRange(rangeStart, rangeEnd);
			rangeStart = rangeEnd = 0;
		}
	}
	
	public static char[] createCharRange(char start, char end)
	{
		// Bounds are inclusive: ' ' to '~' gives 95 characters. An end one below start gives an
		// empty array, and a lower end gives a negative size.
		int charCount = end - start + 1;
		char[] result = new char[charCount];
		for (int i = 0; i < charCount; i++)
		{
			result[i] = (char)(start + i);
		}
		return result;
	}
}
