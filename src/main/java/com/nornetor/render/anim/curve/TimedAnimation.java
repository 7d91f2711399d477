/*
 * Base for sprite animations driven by a time index; the constructor forwards the host, type and
 * ID to the sprite, then applies setBits(2, 4) to every instance.
 */
package com.nornetor.render.anim.curve;

import com.nornetor.render.anim.SceneHost;
import com.nornetor.render.anim.TintedSprite;

/**
 * A single-animation node based on time index.
 * 
 */
public abstract class TimedAnimation extends TintedSprite
{
	// ------------------------------------------------------------------
	// Construction
	// ------------------------------------------------------------------

	public TimedAnimation(SceneHost context, int type, int id)
	{
		super(context, type, id);
		setBits(2, 4);
	}
}
