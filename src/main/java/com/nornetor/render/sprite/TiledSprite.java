/*
 * Draws a text label's glyphs as textured quads held in one QuadSprite, rebuilding them only when
 * flag 8388608 marks them dirty or the font texture changes. layoutGlyphs sizes the sprite to the
 * laid-out character count and sets that flag. render then installs the sprite as the context's
 * QuadPainter effect and lets the base label paint its glyphs into it. It then restores the
 * previous effect and draws the sprite.
 */
package com.nornetor.render.sprite;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.QuadPainter;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.BitmapFont;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.b.r.transform.ElementFactory;
import com.nornetor.geometry.AxisBox;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.render.anim.Graphics;
import com.nornetor.b.r.transform.Transform;

/* A text label that draws its glyphs through a single quad sprite.
 */
public class TiledSprite extends TextLabel {

    private QuadSprite sprite; // holds the glyph quads
    
    public TiledSprite(GeometryFactory factory, int kind) {
        super(factory, kind);
        
        addFlags(8388608);
        sprite = factory.createRaster(0, SpriteMode.resolve(kind, true));
        sprite.setCache(factory.createTexture(kind), (kind & 0x20) != 0);
    }
    
    public TiledSprite(TiledSprite other) {
        super(other);
        
        this.sprite = (QuadSprite)other.sprite.copy();
    }

    @Override
    public void setRenderer(TextLayout layout) {
        super.setRenderer(layout);
    }

    @Override
    public void render(Graphics static3d, Transform mat, int flags) {
        if (glyphs != null) {
            final Renderer3D context = (Renderer3D)static3d;
            // The label's font must be a BitmapFont; its texture is the atlas the glyph quads
            // sample.
            final Bitmap2 bitmap = ((BitmapFont)glyphRenderer.getFont()).getTexture();
            boolean modeChanged = hasAllFlags(8388608);
            
            if (sprite.texture != bitmap) {
                sprite.setTexture(bitmap);
                modeChanged = true;
            }
            if (modeChanged) {
                // Rebuild the glyph quads by painting the text into the sprite.
                removeFlags(8388608);
                // The previous effect is put back after painting so later draws on the same
                // context are not routed into this sprite.
                QuadPainter prevEffect = context.getEffect();
                context.setEffect(sprite);
                sprite.bind();
                // The base render gets the default element and flags 255; the caller's transform
                // and flags are used only in the sprite draw below.
                super.render(context, ElementFactory.defaultElement, 255);
                context.setEffect(prevEffect);
                
                if (!hasAllBits(3, 4)) {
                    sprite.setTexture(((BitmapFont)glyphRenderer.getFont()).getTexture());
                }
            }
            
            context.setColorAlpha(argb, flags);
            sprite.render(context, mat, flags);
        }
    }
    
    @Override
    protected AxisBox layoutGlyphs(AxisBox bounds, AxisBox clip) {
        int charCount = 0;
        AxisBox layout = super.layoutGlyphs(bounds, clip);
        
        // glyphs holds start and end pairs, so {0,5,7,10} yields 5 + 3 = 8 quads.
        for (int i = 0; i < glyphs.length; i += 2) charCount += glyphs[i+1] - glyphs[i+0];
        // The sprite is resized only when the count differs.
        if (sprite.getCount() != charCount) sprite.setCount(charCount);
        
        addFlags(8388608); // mark the glyph quads dirty
        return layout;
    }

    @Override
    public Object copy() {
        return new TiledSprite(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (sprite != null) sprite.dispose();
    }
}
