/*
 * Dispatches on an element's runtime type in rank: a Skeleton passes each part texture to handle,
 * a Sprite passes the layer from findLayer, and any other element is ignored. handle does nothing
 * unless overridden, and rank returns 0 in every case.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.b.core.Node;

/**
 * Visits the parent nodes held by Skeleton and Sprite elements.
 *
 */
public abstract class ElementVisitor extends Node {
    private final GeometryFactory context;

    protected ElementVisitor(GeometryFactory context) {
        this.context = context;
    }

    public void handle(ParentNode layer) {
    }

    @Override
    public int rank(Object elem) {
        if (elem instanceof Skeleton) {
            Skeleton skel = (Skeleton) elem;
            for (int i = 0, l = skel.getPartCount(); i < l; i++)
                handle(skel.getTexture(i));
            return 0;
        }
        if (elem instanceof Sprite) {
            Sprite sb = (Sprite) elem;
            handle(sb.findLayer());
        }
        return 0;
    }

    @Override
    public void onReset() {
        super.onReset();
    }
}
