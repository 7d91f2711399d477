package com.nornetor.render.sprite;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.render.anim.Graphics;
import com.nornetor.b.r.transform.Transform;

/**
 * The 3D image shape (type 113): each drawBitmap also paints the region into one textured quad,
 * which render draws.
 */
public class RingSprite extends ImageSprite {

    private final QuadSprite quad;

    public RingSprite(GeometryFactory factory, int kind) {
        super(factory, kind);

        quad = factory.createRaster(0, SpriteMode.resolve(kind, false));
        quad.setCache(factory.createTexture(kind), (kind & 0x20) != 0);
    }

    public RingSprite(RingSprite other) {
        super(other);

        this.quad = (QuadSprite)other.quad.copy();
    }

    @Override
    public void drawBitmap(Bitmap2 bitmap, float u, float v, float hh, float ww, int srcFormat, float x, float y,
            float w, float h, int dstFormat) {
        super.drawBitmap(bitmap, u, v, hh, ww, srcFormat, x, y, w, h, dstFormat);

        // The quad keeps one region: it is rewritten from the start on every call.
        quad.bind();
        quad.paint(bitmap, u, v, hh, ww, srcFormat, x, y, w, h, dstFormat);
    }

    @Override
    public void render(Graphics static3d, Transform mat, int flags) {
        final Renderer3D context = (Renderer3D) static3d;

        quad.render(context, mat, flags);
    }

    @Override
    public Object copy() {
        return new RingSprite(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        quad.dispose();
    }
}
