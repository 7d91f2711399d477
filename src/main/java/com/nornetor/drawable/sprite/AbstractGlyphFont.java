/*
 * Graphics subclass whose value pipeline is a TypedStack built with arguments 4 and 16; the
 * one-argument constructor passes id 0.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.b.r.transform.TypedStack;
import com.nornetor.b.r.transform.ValueStack;
import com.nornetor.render.anim.Graphics;

public abstract class AbstractGlyphFont extends Graphics
{
	public AbstractGlyphFont(FontResource res)
	{
		this(res, 0);
	}
	
	public AbstractGlyphFont(FontResource res, int id)
	{
		super(res, id);
	}
	
	//------------------------------------------------------------
	
	@Override
	protected ValueStack createPipeline()
	{
		return new TypedStack(4, 16);
	}
}
