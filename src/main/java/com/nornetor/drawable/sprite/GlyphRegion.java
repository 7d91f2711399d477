/*
 * Immutable grid of glyph cells within a texture, given by an origin, a corner pair (u, v), a cell
 * size, a column and row count, a total cell count and an ordering. cellX and cellY give the
 * origin of a cell by index. slice cuts out a run of cells as a new region, and subGrid scales
 * every coordinate down by a column and row divisor. The shorter constructors fill in defaults and
 * all chain to the full one.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.b.core.Copyable;

public class GlyphRegion
implements
	Copyable
{
	private final float originX, originY;
	public final float u, v;
	public final float cellWidth, cellHeight;
	private final float ascent;
	public final int columns, rows;
	public final int cellCount;
	/**
	 * rowMajor comes from layout 0; trimmed is true only when trimFlag is 0.
	 */
	private final boolean rowMajor, trimmed;
	
	//------------------------------------------------------------
	
	public GlyphRegion(float u, float v,
		float uCorner, float vCorner)
	{
		// A single cell whose size equals the corner values, with one column and one row.
		this(u, v,
			uCorner, vCorner,
			uCorner, vCorner,
			1, 1
		);
	}
	
	public GlyphRegion(float u, float v,
		float uCorner, float vCorner,
		float cellWidth, float cellHeight,
		int cols, int fontCount)
	{
		// The cell count defaults to cols * fontCount, with row-major layout.
		this(u, v,
			uCorner, vCorner,
			cellWidth, cellHeight,
			cols, fontCount, cols * fontCount,
			0);
	}
	
	public GlyphRegion(float u, float v,
		float uCorner, float vCorner,
		float cellWidth, float cellHeight,
		int cols, int fontCount, int cellCount, int layout)
	{
		// Defaults: trimFlag 1, so not trimmed, and ascent = vCorner / uCorner; a uCorner of 0
		// gives an infinite or NaN float ascent.
		this(u, v,
			uCorner, vCorner,
			cellWidth, cellHeight,
			cols, fontCount,
			cellCount, layout, 1, vCorner / uCorner
		);
	}
	
	public GlyphRegion(float u, float v,
		float uCorner, float vCorner,
		float cellWidth, float cellHeight,
		int cols, int fontCount,
		int cellCount, int layout, int trimFlag, float ascent)
	{
		this.originX = u;
		this.originY = v;
		
		this.u = uCorner;
		this.v = vCorner;
		
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.ascent = ascent;
		
		this.columns = cols;
		this.rows = fontCount;
		this.cellCount = cellCount;
		this.rowMajor = layout == 0;
		this.trimmed = trimFlag == 0;
	}
	
	public GlyphRegion(float u, float v,
		float uCorner, float vCorner,
		int cols, int fontCount)
	{
		this(u, v,
			uCorner, vCorner,
			uCorner, vCorner,
			cols, fontCount
		);
	}
	
	public GlyphRegion(GlyphRegion src)
	{
		this.originX = src.originX;
		this.originY = src.originY;
		this.u = src.u;
		this.v = src.v;
		this.cellWidth = src.cellWidth;
		this.cellHeight = src.cellHeight;
		this.ascent = src.ascent;
		this.columns = src.columns;
		this.rows = src.rows;
		this.cellCount = src.cellCount;
		this.rowMajor = src.rowMajor;
		this.trimmed = src.trimmed;
	}
	
	public GlyphRegion(GlyphRegion base, int cols, int fontCount)
	{
		// Origin, corner and cell size are divided by the given counts; columns, rows and cell
		// count are kept, and the result is always trimmed.
		this.originX = base.originX / cols;
		this.originY = base.originY / fontCount;
		this.u = base.u / cols;
		this.v = base.v / fontCount;
		this.cellWidth = base.cellWidth / cols;
		this.cellHeight = base.cellHeight / fontCount;
		this.ascent = base.ascent;
		this.columns = base.columns;
		this.rows = base.rows;
		this.cellCount = base.cellCount;
		this.rowMajor = base.rowMajor;
		this.trimmed = true;
	}
	
	//------------------------------------------------------------
	
	public final float cellX(int index)
	{
		// Row-major order moves along a row first: with 4 columns, index 6 is column 2, so x =
		// originX + 2 * cellWidth. Column-major order moves down a column first: with 3 rows,
		// index 6 is column 6 / 3 = 2.
		return rowMajor ?
			originX + cellWidth * (index % columns)
			: originX + cellWidth * (index / rows);
	}
	
	public GlyphRegion subGrid(int cols, int fontCount)
	{
		return new GlyphRegion(this, cols, fontCount);
	}
	
	public final float cellY(int index)
	{
		return rowMajor ?
			originY + cellHeight * (index / columns)
			: originY + cellHeight * (index % rows);
	}
	
	public final int getCellCount()
	{
		return cellCount;
	}
	
	public GlyphRegion slice(int cellIndex, int cellCount)
	{
		int cols, fontCount;
		int layout = getOrientation();
		// Row-major: the slice is at most one row wide and its row count is rounded up, so 10
		// cells over 4 columns give 4 columns and (10 - 1) / 4 + 1 = 3 rows. Column-major does the
		// same with rows.
		if (layout == 0)
		{
			cols = Math.min(cellCount, columns);
			fontCount = (cellCount - 1) / columns + 1;
		}
		else
		{
			cols = (cellCount - 1) / rows + 1;
			fontCount = Math.min(cellCount, rows);
		}
		// The slice's origin is the first cell's position; it keeps the corner, cell size,
		// ordering, trim flag and ascent.
		return new GlyphRegion(
			cellLeft(cellIndex), cellTop(cellIndex),
			u, v,
			cellWidth, cellHeight,
			cols, fontCount, cellCount, layout, getLayoutFlag(), ascent);
	}
	
	public final float cellLeft(int index)
	{
		return cellX(index);
	}
	
	public final int getOrientation()
	{
		return rowMajor ? 0 : 1;
	}
	
	public final float cellTop(int index)
	{
		return cellY(index);
	}
	
	public final int getLayoutFlag()
	{
		return trimmed ? 0 : 1;
	}
	
	public final float getU()
	{
		return u;
	}
	
	public final float getV()
	{
		return v;
	}
	
	public final float getAscent()
	{
		return ascent;
	}
	
	@Override
	public Object copy()
	{
		return new GlyphRegion(this);
	}
}
