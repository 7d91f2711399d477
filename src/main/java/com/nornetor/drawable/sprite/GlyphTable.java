/*
 * Draws glyphs made of tiles, using two short tables. The index table maps a glyph through
 * glyphIndex[glyph + 1] to a count followed by 4-short placement records (tile, a value passed on
 * with each tile, x, y). The points table stores 5 shorts per tile (sheet, source x, source y,
 * width, height) after a 2-short header, with a sheet base in glyphPoints[1]. drawGlyphs draws
 * every placement from its sheet, and fillRects lays out the same placements into a rectangle. The
 * static scratch rectangle is shared by all instances.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.geometry.Rect2D;
import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.render.anim.Graphics;
import com.nornetor.b.resource.ResourceBank;

public class GlyphTable extends GlyphSource
{
	private static Rect2D scratchRect;
	static
	{
		scratchRect = new Rect2D();
	}
	
	//------------------------------------------------------------
	
	private short[] glyphIndex;
	private short[] glyphPoints;
	
	//------------------------------------------------------------
	
	public GlyphTable(short[] index, short[] points)
	{
		this.glyphIndex = index;
		this.glyphPoints = points;
	}
	
	//------------------------------------------------------------
	
	/**
	 * Offset of a glyph's record list in the index table.
	 */
	private int getHeaderOffset(int glyph)
	{
		// Entry 0 of the index table precedes the per-glyph offsets, so glyph n reads entry n + 1.
		return glyphIndex[glyph + 1];
	}
	
	private int getRecordOffset(int tile)
	{
		// Skips the 2-short header; tile 3 starts at 2 + 15 = 17.
		return 2 + tile * 5;
	}
	
	//------------------------------------------------------------
	
	public void fillRects(int glyph, Rect2D out)
	{
		int base = getHeaderOffset(glyph);
		int count = glyphIndex[base + 0];
		int i = base + 1;
		// With a count of 0, out is left unchanged.
		for (int j = 0; j < count; j++, i += 4)
		{
			int tile = getRecordOffset(glyphIndex[i + 0]);
			GeometryUtils.layoutRectInt(
				glyphIndex[i + 2],
				glyphIndex[i + 3],
				glyphPoints[tile + 3],
				glyphPoints[tile + 4],
				9, glyphIndex[i + 1],
				scratchRect
			);
			if (j == 0)
			{
				out.set(scratchRect.x, scratchRect.y, scratchRect.width, scratchRect.height);
			}
			else
			{
				out.setRect(scratchRect.x, scratchRect.y, scratchRect.width, scratchRect.height);
			}
		}
	}
	
	public void drawGlyphs(Graphics g, ResourceBank bank, int glyph, float x, float y)
	{
		int base = getHeaderOffset(glyph);
		int count = glyphIndex[base + 0];
		Bitmap2 tex = null;
		int i = (base + 1);
		// This starting value lies outside the short range, so the first record always fetches its
		// sheet.
		int oldSheet = 0x23232323;
		for (int j = 0; j < count; j++, i += 4)
		{
			int tile = getRecordOffset(glyphIndex[i + 0]);
			short sheetCode = glyphPoints[tile + 0];
			if (sheetCode != oldSheet)
			{
				// A sheet is looked up only when the code differs from the previous record, so
				// consecutive tiles on one sheet reuse tex.
				tex = (Bitmap2)bank.valueAt(glyphPoints[1] + sheetCode);
			}
			g.drawRegionSized(tex,
				glyphPoints[tile + 1], glyphPoints[tile + 2],
				glyphPoints[tile + 3], glyphPoints[tile + 4],
				glyphIndex[i + 1],
				glyphIndex[i + 2] + x, glyphIndex[i + 3] + y,
				9
			);
			oldSheet = sheetCode;
		}
	}
}
