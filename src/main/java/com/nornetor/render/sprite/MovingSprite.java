/*
 * Draws an image through one owned QuadSprite and animates it by shifting that quad's texture
 * coordinates from one cell of a glyph region to another. moveTo measures the pixel offset between
 * the current and requested cells and may scale it to texture space. It also remaps the vertices
 * when the target rectangle changes. onIndexChanged drives moveTo with the stored rectangle, while
 * rendering, bounds and hit tests are forwarded to the quad.
 */
package com.nornetor.render.sprite;

import com.nornetor.b.core.Holder;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.GlyphRegion;
import com.nornetor.drawable.sprite.ImageBase;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.Rect2;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.math.scene.RenderUtils;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.b.r.transform.Transform;

/**
 * An image drawn through a QuadSprite that can move between frames.
 */
public class MovingSprite extends ImageBase {
    
    private final AxisBox bounds = new AxisBox();
    private final QuadSprite quad;
    
    public MovingSprite(GeometryFactory factory, int kind) {
        super(factory, kind);
        
        quad = factory.createRaster(0, SpriteMode.resolve(kind, false));
        quad.setCache(factory.createTexture(kind), (kind & 0x20) != 0);
        bounds.resetXY();
        addFlags(8388608);
        
        // When bit 0x40 of kind is clear, bits 256 of group 2 are set, which makes renderPass
        // report a hit without testing the ray.
        if ((kind & 0x40) == 0) setBits(2, 256);
    }
    
    public MovingSprite(MovingSprite other) {
        super(other);
        
        // The quad is duplicated through its copy(), so the new sprite gets its own QuadSprite
        // object.
        this.quad = (QuadSprite)other.quad.copy();
        this.bounds.copyFrom(other.bounds);
    }
    
    @Override
    protected AxisBox applyFilter(AxisBox bounds, AxisBox clip) {
        // Returns null while the own box is not expanded. At index 0 the own box replaces the
        // caller's, and any other index passes the caller's box through.
        if (!this.bounds.isExpanded()) bounds = null;
        else if (getIndex() == 0) bounds = this.bounds;
        
        return bounds;
    }

    public void moveTo(int frame, int mode, float minX, float minY, float maxX, float maxY, int layout) {
        final GlyphRegion bitmap = refreshChildren();
        // A zero spacingX marks a sprite not yet positioned; that first call measures the shift
        // from cell 0 and skips the rectangle remap.
        final boolean initial = this.spacingX == 0;
        
        // Nothing moves without a glyph region, or when the frame is unchanged after the first
        // call; rowStride is still stored below.
        if (bitmap != null && (frame != this.rowStride || initial)) {
            final int frameBase = this.getFirstGlyph();
            // Cells are counted from the first glyph: with a first glyph of 10, a stored frame of
            // 2 and a new frame of 5, cur is 12 and next is 15.
            final int cur = initial? 0 : frameBase + this.rowStride;
            final int next = frameBase + frame;
            final Bitmap2 texture = findLayer();
            
	        float x0 = bitmap.cellLeft(cur),
	            y0 = bitmap.cellTop(cur),
	            x1 = bitmap.cellLeft(next),
	            y1 = bitmap.cellTop(next);
	        float dx = x1 - x0, dy = y1 - y0;
	        
	        if (dx != 0f || dy != 0f) {
		        // Layout flag 1 turns the pixel offset into a texture fraction, e.g. a 48 pixel
		        // shift on a 256 wide atlas becomes 0.1875.
		        if (bitmap.getLayoutFlag() == 1) {
		            dx /= texture.getWidth();
		            dy /= texture.getHeight();
		        }
		        quad.translate(dx, dy);
	        }
            
            // The vertices are remapped from the previous rectangle to the new one only when one
            // of the four values changed.
            if (!initial && (this.baseX != minX || this.baseY != minY 
                || this.spacingX != maxX || this.spacingY != maxY))
            {
                Rect2 source = Rect2.obtain();
                Rect2 target = Rect2.obtain();
                source.set(this.baseX, this.baseY, this.spacingX, this.spacingY);
                target.set(minX, minY, maxX, maxY);
	            quad.applyTransform(source, target);
	            Rect2.trimPool(2);
            }
            
            this.baseX = minX;
            this.baseY = minY;
            this.spacingX = maxX;
            this.spacingY = maxY;
        }
        // Stored as a short, so frame values outside the short range wrap; the next call measures
        // its shift from this value.
        this.rowStride = (short)frame;
    }
    
    @Override
    protected void setAtlas(Bitmap2 texture) {
        super.setAtlas(texture);
        quad.setTexture(texture);
        addFlags(8388608);
    }

    @Override
    public void render(Graphics static3d, Transform mat, int flags) {
        final Renderer3D context = (Renderer3D) static3d;
        
        context.setColorAlpha(argb, flags);
        quad.render(context, mat, flags);
    }
    
    @Override
    protected void onBounds(AxisBox bounds) {
        this.quad.setBounds(bounds);
    }

    @Override
    public void renderPass(Ray3D ray, float x, Holder result) {
        // Otherwise the quad's hit test supplies the distance, and Float.MAX_VALUE from it means a
        // miss.
        if (hasAllBits(2, 256)) {
            RenderUtils.renderWithAlpha(this, Vec3.unitZ, x, result, 0);
        }
        else {
            x = quad.hitTest(ray);
            if (x != Float.MAX_VALUE) RenderUtils.renderWithAlpha(this, Vec3.unitZ, x, result, 0);
        }
    }

    @Override
    public void onIndexChanged(int frame) {
        super.setIndex(frame);
        
        // Passing the stored rectangle back means moveTo sees no rectangle change, so only the
        // texture shift for the new frame is applied.
        moveTo(frame, 0, baseX, baseY, spacingX, spacingY, 9);
    }

    @Override
    public Object copy() {
        return new MovingSprite(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        quad.dispose();
    }
}
