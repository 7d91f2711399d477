/*
 * Sprite that draws cells from a GlyphRegion on an atlas bitmap. setAtlasRegion picks the atlas,
 * the region and the span of cells used. Code 10 in fillValues forwards a new tile number to the
 * subclass's onIndexChanged. The copy constructor carries over every field, so a copy draws the
 * same cells.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.render.anim.Renderable;
import com.nornetor.render.anim.SceneHost;

public abstract class AbstractSpriteFont extends SpriteFont
implements
	Renderable
{
	
	//------------------------------------------------------------
	
	Bitmap2 atlas;
	
	GlyphRegion region;
		
	/**
	 * First cell used from the region
	 */
	short firstGlyph;
	
	/**
	 * Number of cells used from the region
	 */
	short glyphLimit;
	
	protected short rowStride;
	
	protected float baseX, baseY;
	
	protected float spacingX, spacingY;
	
	private int index;
	
	//------------------------------------------------------------
	
	/**
	 * @param sprite source sprite to copy data from
	 */
	public AbstractSpriteFont(AbstractSpriteFont sprite)
	{
		// The atlas and region objects are shared by reference with the source sprite, not
		// duplicated.
		super(sprite);
		this.atlas = sprite.atlas;
		this.region = sprite.region;
		this.firstGlyph = sprite.firstGlyph;
		this.glyphLimit = sprite.glyphLimit;
		this.rowStride = sprite.rowStride;
		this.baseX = sprite.baseX;
		this.baseY = sprite.baseY;
		this.spacingX = sprite.spacingX;
		this.spacingY = sprite.spacingY;
		this.index = sprite.index;
	}
	
	public AbstractSpriteFont(SceneHost system, int baseIndex, int slot, int uid)
	{
		super(system, baseIndex, slot, uid);
	}

	//------------------------------------------------------------
	
	protected void setAtlas(Bitmap2 atlasTexture)
	{
		this.atlas = atlasTexture;
	}
	
	public void setAtlasRegion(Bitmap2 atlasTexture, GlyphRegion region)
	{
		// Uses every cell of the region, starting at cell 0.
		setAtlasRegion(atlasTexture, region, 0, region.getCellCount());
	}
	
	public void setAtlasRegion(Bitmap2 atlas, GlyphRegion region,
		int first, int limit)
	{
		setAtlas(atlas);
		this.region = region;
		// Both values are narrowed to short, so values above 32767 wrap.
		this.firstGlyph = (short)first;
		this.glyphLimit = (short)limit;
	}

	@Override
	public boolean fillValues(int code, float[] values)
	{
		// Code 10 is handled here only when the superclass declined it. values[0] is truncated to
		// int, onIndexChanged runs only when that differs from rowStride, and the code counts as
		// handled either way.
		boolean result = super.fillValues(code, values);
		if (!result)
		{
			if (code == 10)
			{
				int i = (int)values[0];
				if (i != rowStride)
				{
					onIndexChanged(i);
				}
				result = true;
			}
		}
		return result;
	}
	
	protected abstract void onIndexChanged(int tileIndex);
	
	public final Bitmap2 findLayer()
	{
		return atlas;
	}
	
	//------------------------------------------------------------
	
	public final GlyphRegion refreshChildren()
	{
		return region;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
	
	protected final int getFirstGlyph()
	{
		return firstGlyph;
	}
	
	public final int getIndex()
	{
		return index;
	}
	
	public final int getGlyphCount()
	{
		// Without a region the font counts as one glyph; otherwise it counts the limit set by
		// setAtlasRegion.
		return region == null ? 1 : glyphLimit;
	}
}
