/*
 * Holds the vertices of textured quads and edits their positions and texture coordinates in place,
 * with each vertex keeping its texture coordinates at float offsets 2 and 3 of a stride-sized
 * record. translate and applyTransform rewrite those floats across the whole array and raise flag
 * 2. paint is the QuadPainter entry point: it switches textures when needed, divides pixel
 * coordinates by the texture size and passes them to setQuadCorners. setQuadCorners fills the last
 * quad in a four-vertex or a six-vertex layout.
 */
package com.nornetor.render.sprite;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.QuadPainter;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Rect2;
import com.nornetor.geometry.VertexTransform;
import com.nornetor.gfx.vertex.Appearance;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.RenderBase;
import com.nornetor.render.anim.GeometryUtils;

/**
 * A sprite whose vertices form textured quads.
 */
public class QuadSprite extends SpriteBase implements QuadPainter {
    
    /*
     * Vertex resources cached in a quad sprite:
     *
     * 0: bitmap appearance
     */
    Bitmap2 texture;
    
    // Corner order of the texture coordinates for each rotation value
    static final int[][] ROTATION_ORDER = {
        {0, 2, 3, 1}, 
        {2, 3, 1, 0},
        {3, 1, 0, 2},
        {1, 0, 2, 3},
        {2, 0, 1, 3}, 
        {3, 2, 0, 1}, 
        {1, 3, 2, 0},
        {0, 1, 3, 2}, 
    };
    
    /**
     * Create a quad sprite.
     * @param factory
     * @param kind
     */
    public QuadSprite(GeometryFactory factory, int kind, int count) {
        super(factory, kind, count);
    }
    
    public QuadSprite(QuadSprite other) {
        super(other);
        // The copy refers to the same Bitmap2 object as the source.
        this.texture = other.texture;
    }
    
    /**
     * Shift the texture coordinates of all vertices by dx, dy.
     * @param dx delta x
     * @param dy  delta y
     */
    public final void translate(float dx, float dy) {
        // The vertex count is floatCount divided by stride, so stride must be non-zero; e.g.
        // stride 4 and 24 floats give 6 vertices, and the loop visits offsets 2, 6, up to 22.
        int count = floatCount / stride;
        if (count > 0) {
            float[] v = vertices;
            short stride = this.stride;  // localize it
            int i, end = 2 + (count * stride);
            for (i = 2; i < end; i += stride) {
                v[i] += dx;
                v[i+1] += dy;
            }
            addFlags(2);
        }
    }
    
    /**
     * Set the quad's corners and texture coordinates.
     *
     * @param layout quad layout
     * @param rotation index into ROTATION_ORDER
     */
    public void setQuadCorners(
    	float x0, float y0, float x1, float y1, int layout,
    	float u, float v, float s, float t, int rotation) 
    {
        // Layout 9 with no rotation takes the corners as given. Any other combination goes through
        // layoutRect, whose result lands in the shared RenderBase cache box and is read at once.
        if (layout == 9 && rotation == 0) {
            setRect(x0, y0, x1, y1);
        }
        else {
	        AxisBox box = RenderBase.sharedCache;
	        GeometryUtils.layoutRect(x0, y0, 0f, (x1 - x0), (y1 - y0), 0f, layout, rotation, box);            
	        setRect(box.minX, box.minY, box.maxX, box.maxY);
        }
	
        final float[] va = vertices;
        final int stride = this.stride;
        
        // Kind 4 uses four vertices per quad and every other kind six; either way only the last
        // quad in the array is written.
        if (kind == 4) {
            
            int start = floatCount - stride*4 + 2;
            if (rotation == 0) {
	            va[start] = u; va[start + 1] = v;
	            va[start += stride] = u; va[start + 1] = t;
	            va[start += stride] = s; va[start + 1] = v; 
	            va[start += stride] = s; va[start + 1] = t; 
            }
            else {
                // Rotate the uv axes.
                int[] rotOrder = ROTATION_ORDER[rotation + 0];
                // Each ROTATION_ORDER row gives the vertex slots for the corners (u,v), (s,v),
                // (s,t), (u,t). Row 0 is {0,2,3,1}, which reproduces the unrotated order above,
                // and rotation must lie from 0 to 7.
                va[rotOrder[0] * stride + start] = u; va[rotOrder[0] * stride + start + 1] = v;
                va[rotOrder[1] * stride + start] = s; va[rotOrder[1] * stride + start + 1] = v; 
                va[rotOrder[2] * stride + start] = s; va[rotOrder[2] * stride + start + 1] = t; 
                va[rotOrder[3] * stride + start] = u; va[rotOrder[3] * stride + start + 1] = t;
            }
        }
        else {
            int start = floatCount - stride*6 + 2;
            
            // Flag 4 swaps v and t, flipping the quad vertically in texture space before either
            // path writes it.
            if ((flags & 4) != 0) {
                float swap;
                
                swap = t;
                t = v;
                v = swap;
            }
            
            if (rotation == 0) {
	            // Vertex 3 repeats vertex 2 and vertex 4 repeats vertex 1, so the second triangle
	            // shares an edge with the first and adds (s,v) as vertex 5.
	            va[start] = u; va[start + 1] = t;
	            va[start += stride] = u; va[start + 1] = v;
	            va[start += stride] = s; va[start + 1] = t;
	            va[start += stride] = s; va[start + 1] = t;
	            va[start += stride] = u; va[start + 1] = v;
	            va[start += stride] = s; va[start + 1] = v;
            }
            else {
                final int[] rotOrder = ROTATION_ORDER[rotation + 0];

                // With row 0 the corners (u,t), (s,t), (s,v), (u,v) land in slots 0, 2, 3, 1,
                // which matches the unrotated branch once the copies below run.
                int i = rotOrder[0] * stride + start;
                va[i] = u; va[i + 1] = t;
                i = rotOrder[1] * stride + start;
                va[i] = s; va[i + 1] = t;
                i = rotOrder[2] * stride + start;
                va[i] = s; va[i + 1] = v;
                i = rotOrder[3] * stride + start;
                va[i] = u; va[i + 1] = v; 
                
                // vertices 0..3 hold the rotated corners; copy vertex 3 to 5,
                // then 2 to 3 and 1 to 4
                int dest = start + stride * 5;
                int source = start + stride * 3;
                // The order matters: vertex 3 must reach slot 5 before slot 3 is overwritten with
                // vertex 2.
                va[dest] = va[source]; va[dest + 1] = va[source + 1];
                dest -= stride * 2;
                source -= stride;
                va[dest] = va[source]; va[dest + 1] = va[source + 1];
                dest += stride;
                source -= stride;
                va[dest] = va[source]; va[dest + 1] = va[source + 1];
            }
        }
    }
    
    public void setTexture(Bitmap2 texture)
    {
        this.texture = texture;
        // Cache slot 0 holds the bitmap appearance. It is created once, reset at creation only
        // when autoRefresh is on, and afterwards retargeted only when the texture differs.
        Appearance ab0 = cache.getChild(0);
        if (ab0 == null) {
            ab0 = owner.createVertexBinding(texture);
            if (autoRefresh) ab0.resetParams();
            cache.setChild(0, ab0);
        }
        else if (ab0.getTarget() != texture) {
            ab0.setTarget(texture);
        }
    }
    
    @Override
    public void paint(
        Bitmap2 texture, 
        float tx0, float ty0, float tx1, float ty1, int txTransform,
        float x0, float y0, float x1, float y1, int layout) {
        
        // A texture switch also rebinds the sprite before any coordinates are written.
        if (texture != this.texture) {
            setTexture(texture);
            bind();
        }
        
        // Normalize the texture coordinates
        int rw = texture.getWidth(), rh = texture.getHeight();
        // For example, tx0 64 with tx1 32 on a 256 wide texture gives u 0.25 and s 0.375.
        tx0 /= rw;
        ty0 /= rh;
        tx1 /= rw;
        ty1 /= rh;
        
        // tx1, ty1, x1 and y1 arrive as sizes, so the far corners are formed by adding them to the
        // origins.
        setQuadCorners(x0, y0, x0 + x1, y0 + y1, layout, tx0, ty0, tx0 + tx1, ty0 + ty1, txTransform);
    }
    
    
    public final void applyTransform(Rect2 source, Rect2 target) {
        VertexTransform.remapCoordinates2D(vertices, vertices, stride, source, target);
        addFlags(2);
    }

    @Override
    public void setFrame(int i) {
        super.setFrame(i);
        // Slot 5 of the transform gets an attribute array whose last argument steps by six per
        // frame, e.g. frame 3 gives 18.
        transform.setArray(
            5, 
            owner.createAttributeArray(5, 4, 2, i * 6));
    }
    
    @Override
    protected int getHeaderSize() {
        return super.getHeaderSize() + 2;
    }

    @Override
    public Object copy() {
        return new QuadSprite(this);
    }
}
