package com.nornetor.render.sprite;

import com.nornetor.drawable.sprite.IndexedFont;
import com.nornetor.gfx.vertex.GeometryFactory;

/**
 * The 3D frame player (type 114). Its frames are drawn as glyphs through Renderer3D.paint, which
 * hands each one to the renderer's sprite quads, so it needs no drawing of its own.
 */
public class PlaneSprite extends IndexedFont {

    public PlaneSprite(GeometryFactory factory, int kind) {
        super(factory, kind);
    }
}
