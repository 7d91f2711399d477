/*
 * Tinted sprite with a frame index; changing it invalidates the sprite, and the copy constructor
 * carries it over.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.render.anim.SceneHost;
import com.nornetor.render.anim.TintedSprite;

public class SpriteFont extends TintedSprite 
{
	protected int frameIndex;
	
	/**
	 * Copy constructor
	 */
	public SpriteFont(SpriteFont src)
	{
		super(src);
		this.frameIndex = src.frameIndex;
	}
	
	//------------------------------------------------------------
	
	public SpriteFont(SceneHost system, int slot, int baseIndex, int uid)
	{
		super(system, slot, baseIndex, uid);
	}
	
	//------------------------------------------------------------
	
	public void setFrameIndex(int value)
	{
		frameIndex = value;
		// Invalidates even when the value is unchanged.
		invalidate();
	}
}
