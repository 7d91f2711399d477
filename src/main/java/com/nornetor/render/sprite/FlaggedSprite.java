package com.nornetor.render.sprite;

import com.nornetor.geometry.AxisBox;
import com.nornetor.gfx.vertex.GeometryFactory;

/**
 * The 3D rect shape of type 111 with kind bit 2: the whole rect filled by one quad.
 */
public class FlaggedSprite extends TextureSprite {

    public FlaggedSprite(GeometryFactory factory, int kind) {
        super(factory, kind);
    }

    public FlaggedSprite(FlaggedSprite other) {
        super(other);
    }

    @Override
    protected void buildQuads(AxisBox bb) {
        if (quad.getCount() != 1) quad.setCount(1);
        quad.bind();
        quad.setRect(bb.minX, bb.minY, bb.maxX, bb.maxY);
    }

    @Override
    public Object copy() {
        return new FlaggedSprite(this);
    }
}
