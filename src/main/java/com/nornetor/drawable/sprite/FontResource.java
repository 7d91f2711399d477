/*
 * Scene controller built around a shared resource bank and a BitmapFontLoader, which it exposes
 * again through getLoader.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.render.anim.SceneController;
import com.nornetor.b.resource.ResourceBank;

public abstract class FontResource extends SceneController
{
	protected FontResource(ResourceBank sharedBank, BitmapFontLoader loader)
	{
		super(sharedBank, loader);
	}

	//------------------------------------------------------------
	
	public BitmapFontLoader getLoader()
	{
		// The cast throws ClassCastException if host is not a BitmapFontLoader.
		return (BitmapFontLoader)host;
	}
}
