package com.nornetor.render.sprite;

import com.nornetor.b.r.transform.Transform;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Ray3D;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.RenderBase;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.gfx.vertex.VtxArray;

/**
 * Quads written into an interleaved float array, getHeaderSize floats per vertex with x and y
 * first, and drawn through a vertex set. Kind 4 draws each quad as a strip of four vertices, any
 * other kind as two triangles of six. Flag 2 marks the floats as not yet uploaded.
 */
public abstract class SpriteBase extends RenderBase {
    protected float[] vertices;
    protected int floatCount;
    protected short stride;
    private int count;
    private float[] attribScratch;

    protected SpriteBase(GeometryFactory owner, int kind, int count) {
        super(owner, kind);
        setCount(count);
    }

    protected SpriteBase(SpriteBase other) {
        super(other);
        count = other.count;
        stride = other.stride;
        floatCount = other.floatCount;
        vertices = other.vertices == null ? null : (float[]) other.vertices.clone();
        attribScratch = other.attribScratch == null ? null : new float[other.attribScratch.length];
    }

    /**
     * Floats per vertex; the base holds x and y.
     */
    protected int getHeaderSize() {
        return 2;
    }

    final int getVerticesPerQuad() {
        return kind == 4 ? 4 : 6;
    }

    public final int getCount() {
        return count;
    }

    /**
     * Makes room for count quads and starts writing again from the first.
     */
    public void setCount(int count) {
        this.count = count;
        setFrame(count);
    }

    /**
     * Builds the vertex set for quads quads, with positions as attribute 1.
     */
    public void setFrame(int quads) {
        stride = (short) getHeaderSize();
        int vertexCount = quads * getVerticesPerQuad();
        vertices = new float[vertexCount * stride];
        attribScratch = new float[vertexCount * 2];
        floatCount = 0;
        if (transform != null) transform.dispose();
        transform = owner.createVertexSetOfType(64);
        transform.setArray(1, owner.createAttributeArray(1, 4, 2, vertexCount));
    }

    /**
     * Starts writing again from the first quad.
     */
    public void reset() {
        floatCount = 0;
    }

    /**
     * Starts writing again from the first quad, with every attribute to be uploaded again.
     */
    public void bind() {
        reset();
        addFlags(2);
    }

    /**
     * Appends the positions of one quad; for example (0, 0, 10, 5) spans 10 by 5 from the origin.
     * The texture floats that follow x and y in each vertex are left as they are.
     */
    public void setRect(float x0, float y0, float x1, float y1) {
        final float[] va = vertices;
        int i = floatCount;
        if (kind == 4) {
            // Strip order: (x0,y0), (x0,y1), (x1,y0), (x1,y1).
            va[i] = x0; va[i + 1] = y0; i += stride;
            va[i] = x0; va[i + 1] = y1; i += stride;
            va[i] = x1; va[i + 1] = y0; i += stride;
            va[i] = x1; va[i + 1] = y1; i += stride;
        } else {
            // Triangles (x0,y1), (x0,y0), (x1,y1) and (x1,y1), (x0,y0), (x1,y0).
            va[i] = x0; va[i + 1] = y1; i += stride;
            va[i] = x0; va[i + 1] = y0; i += stride;
            va[i] = x1; va[i + 1] = y1; i += stride;
            va[i] = x1; va[i + 1] = y1; i += stride;
            va[i] = x0; va[i + 1] = y0; i += stride;
            va[i] = x1; va[i + 1] = y0; i += stride;
        }
        floatCount = i;
        addFlags(2);
    }

    /**
     * Places the first quad on the box.
     */
    public void setBounds(AxisBox bounds) {
        reset();
        setRect(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
    }

    /**
     * The distance along the ray to the plane z = 0 when it meets the plane inside a written quad,
     * else Float.MAX_VALUE.
     */
    public float hitTest(Ray3D ray) {
        if (ray.dirZ == 0f) return Float.MAX_VALUE;
        float t = -ray.posZ / ray.dirZ;
        if (t < 0f) return Float.MAX_VALUE;
        float x = ray.posX + t * ray.dirX, y = ray.posY + t * ray.dirY;
        int quadFloats = getVerticesPerQuad() * stride;
        for (int q = 0; q + quadFloats <= floatCount; q += quadFloats) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (int i = q; i < q + quadFloats; i += stride) {
                minX = Math.min(minX, vertices[i]);
                maxX = Math.max(maxX, vertices[i]);
                minY = Math.min(minY, vertices[i + 1]);
                maxY = Math.max(maxY, vertices[i + 1]);
            }
            if (x >= minX && x <= maxX && y >= minY && y <= maxY) return t;
        }
        return Float.MAX_VALUE;
    }

    /**
     * Draws the written quads with the cached material; flags go to the material.
     */
    public void render(Renderer3D renderer, Transform mat, int flags) {
        int vertexCount = floatCount / stride;
        if (vertexCount <= 0) return;
        if (hasFlag(2)) {
            upload(1, 0, vertexCount);
            // Floats after x and y belong to attribute 5, when the subclass has set it.
            if (stride > 2 && transform.getArray(5) != null) upload(5, 2, vertexCount);
            this.flags &= ~2;
        }
        if (cache != null) cache.render(renderer, flags);
        renderer.setRenderState(mat);
        renderer.drawPrimitive(transform);
        short[] runs;
        if (kind == 4) {
            runs = new short[vertexCount / 4];
            for (int i = 0; i < runs.length; i++) runs[i] = 4;
        } else {
            runs = new short[] { (short) vertexCount };
        }
        renderer.applyGeometry(kind == 4 ? 4 : 3, null, runs);
    }

    private void upload(int attrib, int offset, int vertexCount) {
        VtxArray array = transform.getArray(attrib);
        for (int v = 0, i = offset; v < vertexCount; v++, i += stride) {
            attribScratch[2 * v] = vertices[i];
            attribScratch[2 * v + 1] = vertices[i + 1];
        }
        array.setFloats(attribScratch, 0, vertexCount);
    }
}
