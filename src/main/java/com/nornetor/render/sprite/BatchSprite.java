package com.nornetor.render.sprite;

import com.nornetor.gfx.vertex.GeometryFactory;

/**
 * A quad sprite made for a batch of indexed quads of one primitive type.
 */
public class BatchSprite extends QuadSprite {

    public BatchSprite(GeometryFactory factory, int type, int size) {
        super(factory, type, size);
    }
}
