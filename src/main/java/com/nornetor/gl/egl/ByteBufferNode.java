/*
 * Mesh node whose index data lives in a DataBufferNode held as its skeleton, and which gets a
 * buffer id from the EglRenderer on first render. Through IntCell, bindCache stores that id in
 * bufferIndex, with -1 meaning none; onDestroy gives it back. setLayer takes a slot from
 * createTexture for index uploads, and copies share renderer and slot but take their own buffer
 * id.
 */
package com.nornetor.gl.egl;

import com.nornetor.buffer.IntCell;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Renderer3D;

import java.nio.ByteBuffer;

public class ByteBufferNode extends MeshNode implements IntCell{
    private EglRenderer renderer;
    private int slot;
    private int bufferIndex;

    protected ByteBufferNode(ByteBufferNode node) {
        super(node);
        renderer = node.renderer;
        slot = node.slot;
        // A copy starts without an id, so it binds its own at first render instead of sharing the
        // source's.
        bufferIndex = -1;
    }

    public ByteBufferNode(GeometryFactory factory) {
        super(factory);
        renderer = (EglRenderer)factory.getRenderer3();
        bufferIndex = -1;
    }

    @Override
    public final void render(Renderer3D renderer3D)
    {
        // Without a skeleton, geometry goes through the plain applyGeometry path.
        if (skeleton == null)
        {
            renderer3D.applyGeometry(layer, skeleton, skinIndices);
        }
        else
        {
            RenderNode renderer = (RenderNode)renderer3D;
            int valueBufferIndex = ((DataBufferNode)skeleton).cachedId;
            // sizes[1] holds the id last selected on the renderer; when it already equals this
            // node's id, no range is set and nothing is uploaded.
            if(renderer.sizes[1] != bufferIndex) {
                if(bufferIndex == -1) {
                    ByteBuffer buffer = getBuffer();
                    // bindCache must run before setRange, since it is what replaces -1 in
                    // bufferIndex; the whole buffer capacity is then uploaded once.
                    this.renderer.bindCache(this, true);
                    renderer.setRange(1, bufferIndex);
                    renderer.uploadBuffer(1, buffer, buffer.capacity(), valueBufferIndex);
                } else {
                    renderer.setRange(1, bufferIndex);
                }
            }
            // Indices are uploaded on every render with a skeleton, whichever branch ran above.
            renderer.uploadIndices(slot, skeleton.getCount(), valueBufferIndex, skinIndices);
        }
    }

    @Override
    public void setLayer(int layer) {
        super.setLayer(layer);
        // Each layer change asks the renderer for a fresh slot.
        slot = renderer.createTexture(layer);
    }

    @Override
    public final int getValue() {
        return bufferIndex;
    }

    @Override
    public void setValue(int value) {
        bufferIndex = value;
    }

    public final ByteBuffer getBuffer() {
        // The skeleton must be a DataBufferNode, otherwise the cast throws ClassCastException.
        return ((DataBufferNode)skeleton).byteBuffer;
    }

    @Override
    public Object copy() {
        return new ByteBufferNode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An id is handed back only if render ever took one.
        if(bufferIndex != -1)
        {
            renderer.bindCache(this, false);
        }
    }
}
