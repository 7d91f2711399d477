package com.nornetor.render.anim;

public interface PixelVisitor {
    /**
     * Row comes first: y, then x.
     */
    void visit(int y, int x);
}
