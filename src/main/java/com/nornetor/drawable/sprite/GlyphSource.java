/*
 * Empty abstract base type for glyph sources such as GlyphTable.
 */
package com.nornetor.drawable.sprite;

public abstract class GlyphSource
{
}
