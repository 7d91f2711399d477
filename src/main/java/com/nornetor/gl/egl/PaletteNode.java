/*
 * Render state that keeps a buffer id in colorIndex, exposed through IntCell so
 * EglRenderer.setPinned can store and clear it.
 */
package com.nornetor.gl.egl;

import com.nornetor.buffer.IntCell;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.RenderState;

public class PaletteNode extends RenderState implements IntCell {
    /**
     * The value identifying the buffer object.
     */
    public int colorIndex;

    {
        // The initializer runs before the constructor body, so every node starts with -1, meaning
        // no buffer.
        colorIndex = -1;
    }

    PaletteNode(GeometryFactory intFactory)
    {
        super(intFactory);
    }

    @Override
    public final int getValue() {
        return colorIndex;
    }

    @Override
    public void setValue(int newValue) {
        this.colorIndex = newValue;
    }
}
