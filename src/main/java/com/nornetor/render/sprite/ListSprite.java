package com.nornetor.render.sprite;

import com.nornetor.drawable.sprite.PolygonShape;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.render.anim.Graphics;
import com.nornetor.b.r.transform.Transform;

/**
 * The 3D line shape (type 116): each segment of the polyline is one quad of a QuadSprite, one
 * unit wide, or twice the inset when there is one.
 */
public class ListSprite extends PolygonShape {

    private final QuadSprite quad;

    public ListSprite(GeometryFactory factory, int kind) {
        super(factory, kind);

        quad = factory.createRaster(0, SpriteMode.resolve(kind, false));
        quad.setCache(factory.createTexture(kind), (kind & 0x20) != 0);
    }

    public ListSprite(ListSprite other) {
        super(other);

        this.quad = (QuadSprite)other.quad.copy();
    }

    /**
     * The sprite has one binding, so the material replaces the quad's cache whatever the index.
     */
    public void setTexture(int binding, ParentNode material) {
        quad.setCache(material);
    }

    /**
     * Each segment is first written as its bounding rect, then the corners of that last quad are
     * moved onto the segment: a corner on the rect's first x edge goes to the segment's start, one
     * on its second x edge to its end, and the y edge picks the side. A segment from (0,0) to
     * (10,0) with half width 0.5 covers (0,-0.5) to (10,0.5).
     */
    private void buildQuads() {
        final int count = computeCount(corners.length);
        final float half = getInset() != 0 ? getInset() : 0.5f;

        if (quad.getCount() != count) quad.setCount(count);
        quad.bind();

        for (int i = 0; i < count; i++) {
            float x0 = corners[i * 2], y0 = corners[i * 2 + 1];
            float x1 = corners[i * 2 + 2], y1 = corners[i * 2 + 3];
            float dx = x1 - x0, dy = y1 - y0;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            // A zero-length segment gets no side offset.
            float nx = len == 0 ? 0 : -dy / len * half;
            float ny = len == 0 ? 0 : dx / len * half;

            quad.setRect(0, 0, 1, 1);
            final float[] va = quad.vertices;
            final int stride = quad.stride;
            final int verts = quad.getVerticesPerQuad();
            for (int k = quad.floatCount - stride * verts; k < quad.floatCount; k += stride) {
                float sx = va[k] == 0 ? x0 : x1;
                float sy = va[k] == 0 ? y0 : y1;
                float side = va[k + 1] == 0 ? -1 : 1;
                va[k] = sx + nx * side;
                va[k + 1] = sy + ny * side;
            }
        }
        quad.addFlags(2);
    }

    @Override
    public void render(Graphics static3d, Transform mat, int flags) {
        final Renderer3D context = (Renderer3D) static3d;

        buildQuads();
        quad.render(context, mat, flags);
    }

    @Override
    public Object copy() {
        return new ListSprite(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        quad.dispose();
    }
}
