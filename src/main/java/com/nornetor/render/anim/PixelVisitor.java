package com.nornetor.render.anim;

public interface PixelVisitor {
    /**
     * Sets color value index; implementers with a single color ignore the index.
     */
    void setArgb(int index, int argb);
}
