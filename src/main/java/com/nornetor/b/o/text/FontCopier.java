/*
 * Copies the flag bits in mask 0x9FC0, the alias and the font name from src onto dst, then commits
 * dst's pending characters.
 */
package com.nornetor.b.o.text;

public abstract class FontCopier
{
	protected static void copyProperties(BaseFont dst, BaseFont src)
	{
		dst.removeFlags(0x9FC0);
		dst.addFlags(src.getFlags() & 0x9FC0);
		dst.setAlias(src.getAlias());
		dst.setFontName(src.getFontName());
		dst.copyFrom(dst);
		dst.commitPending();
	}
}
