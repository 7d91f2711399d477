/*
 * Abstract RenderState2 that adds nothing of its own; its constructor passes the resource bank,
 * font loader, factory and vertex descriptions straight to the superclass.
 */
package com.nornetor.sprite.appearance;

import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.b.resource.ResourceBank;

public abstract class Effect extends RenderState2 {
	protected Effect(ResourceBank rb, BitmapFontLoader fontLoader,GeometryFactory gf, int[][] vDescs) {
		super(rb, fontLoader, gf, vDescs);
	}
}
