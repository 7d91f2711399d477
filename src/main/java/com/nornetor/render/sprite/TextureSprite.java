package com.nornetor.render.sprite;

import com.nornetor.drawable.sprite.RectShape;
import com.nornetor.geometry.AxisBox;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.render.anim.Graphics;
import com.nornetor.b.r.transform.Transform;

/**
 * The 3D rect shape (type 111): the rect's outline drawn as four one-unit edge quads of a
 * QuadSprite. FlaggedSprite fills it instead.
 */
public class TextureSprite extends RectShape {

    protected final QuadSprite quad;

    public TextureSprite(GeometryFactory factory, int kind) {
        super(factory, kind);

        quad = factory.createRaster(0, SpriteMode.resolve(kind, false));
        quad.setCache(factory.createTexture(kind), (kind & 0x20) != 0);
    }

    public TextureSprite(TextureSprite other) {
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
     * Writes the quads for the given box: four edges, the left and right ones spanning the full
     * height. A box of 10 x 4 at 0,0 gives 0..10 x 0..1, 0..10 x 3..4, 0..1 x 1..3 and 9..10 x 1..3.
     */
    protected void buildQuads(AxisBox bb) {
        if (quad.getCount() != 4) quad.setCount(4);
        quad.bind();
        quad.setRect(bb.minX, bb.minY, bb.maxX, bb.minY + 1);
        quad.setRect(bb.minX, bb.maxY - 1, bb.maxX, bb.maxY);
        quad.setRect(bb.minX, bb.minY + 1, bb.minX + 1, bb.maxY - 1);
        quad.setRect(bb.maxX - 1, bb.minY + 1, bb.maxX, bb.maxY - 1);
    }

    @Override
    public void render(Graphics static3d, Transform mat, int flags) {
        final Renderer3D context = (Renderer3D) static3d;

        buildQuads(getBounds());
        quad.render(context, mat, flags);
    }

    @Override
    public Object copy() {
        return new TextureSprite(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        quad.dispose();
    }
}
