/*
 * Converts quads, given as a center and two scaled axes, into float corner positions, and converts
 * texture rectangles into float coordinate pairs, appending both to MeshBuffer's arrays.
 * setMaterial must run before addVertex, which multiplies by the factors setMaterial sets.
 * uploadExtra then copies each pending array to the transform and may drop the local copy.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.render.vecmath.Vec3;

public class QuadFloatBuffer extends MeshBuffer {
    /**
     * Scale factors applied to texture coordinates.
     */
    private float scaleX, scaleY;
    /**
     * Last vertex written, repeated to join quads.
     */
    private float prevX, prevY, prevZ;

    /**
     * Copy constructor.
     */
    public QuadFloatBuffer(QuadFloatBuffer that) {
        super(that);
        this.prevX = that.prevX;
        this.prevY = that.prevY;
        this.prevZ = that.prevZ;
    }

    public QuadFloatBuffer(GeometryFactory context, int flags) {
        super(context, 4, (flags & 0x40) != 0 ? 4 : -1,
                (flags & 4) != 0 ? 128 : -1);
    }

    @Override
    public void addQuad(float x, float y, float z, float extentX,
                        float extentY, Vec3 sx, Vec3 sy) {
        // Worked example: center (0,0,0), sx (1,0,0), sy (0,1,0) and both extents 1 give v
        // (1,0,0), w (0,1,0) and d (-1,1,0), and the corners come out as (-1,1,0), (-1,-1,0),
        // (1,1,0), (1,-1,0).
        float vx = sx.x * extentX;
        float vy = sx.y * extentX;
        float vz = sx.z * extentX;
        float wx = sy.x * extentY;
        float wy = sy.y * extentY;
        float wz = sy.z * extentY;
        // Corner offset w - v
        float dx = wx - vx;
        float dy = wy - vy;
        float dz = wz - vz;
        // First corner
        float destX = x + dx;
        float destY = y + dy;
        float destZ = z + dz;
        // Put everything into array
        float data[] = (float[]) positionBuffer;
        // A nonzero offset means an earlier quad was written, so the first quad takes 12 floats
        // and each later one takes 18.
        if (positionOffset > 0) {
            // Repeat the previous and the first vertex to join the quads
            data[positionOffset++] = prevX;
            data[positionOffset++] = prevY;
            data[positionOffset++] = prevZ;
            data[positionOffset++] = destX;
            data[positionOffset++] = destY;
            data[positionOffset++] = destZ;
        }
        // Vertex 1: center + (w - v)
        data[positionOffset++] = destX;
        data[positionOffset++] = destY;
        data[positionOffset++] = destZ;
        // Vertex 2: center - (v + w)
        vx += wx;
        vy += wy;
        vz += wz;
        data[positionOffset++] = x - vx;
        data[positionOffset++] = y - vy;
        data[positionOffset++] = z - vz;
        // Vertex 3: center + (v + w)
        data[positionOffset++] = vx + x;
        data[positionOffset++] = vy + y;
        data[positionOffset++] = vz + z;
        // Vertex 4: center - (w - v)
        data[positionOffset++] = prevX = (x - dx);
        data[positionOffset++] = prevY = (y - dy);
        data[positionOffset++] = prevZ = (z - dz);
    }

    @Override
    public void setMaterial(Bitmap2 material, int mode) {
        super.setMaterial(material, mode);
        // In mode 1, coordinates are taken as texels: with a 256-wide bitmap, scaleX is 1/256, so
        // 128 becomes 0.5. Other modes pass coordinates through unchanged.
        if (mode == 1) {
            // Pre-compute for multiply, instead of dividing.
            scaleX = 1f / material.getWidth();
            scaleY = 1f / material.getHeight();
        } else {
            scaleX = 1f;
            scaleY = 1f;
        }
    }

    @Override
    protected void addVertex(float a, float b, float c, float d, int rotation) {
        a *= scaleX;
        b *= scaleY;
        // c and d arrive as width and height and become the far edge: a 64, c 64 and scaleX 1/256
        // give a 0.25 and c 0.5.
        c = a + c * scaleX;
        d = b + d * scaleY;
        int offset = colorOffset;
        float data[] = (float[]) colorBuffer;
        // These two zero pairs match the two join vertices that addQuad adds after the first quad,
        // keeping coordinate pairs aligned with positions.
        if (offset > 0) {
            data[offset++] = 0f;
            data[offset++] = 0f;
            data[offset++] = 0f;
            data[offset++] = 0f;
        }
        // With rotation 0 the pairs are written in the order (a,b), (a,d), (c,b), (c,d). Otherwise
        // the corners go in order around the rectangle, and the permutation row picks each
        // corner's slot, each slot being two floats wide.
        if (rotation == 0) {
            data[offset++] = a;
            data[offset++] = b;
            data[offset++] = a;
            data[offset++] = d;
            data[offset++] = c;
            data[offset++] = b;
            data[offset++] = c;
            data[offset++] = d;
            colorOffset = offset;
        } else {
            int j[] = permutations[rotation + 0];
            data[offset + j[0] * 2] = a;
            data[offset + j[0] * 2 + 1] = b;
            data[offset + j[1] * 2] = c;
            data[offset + j[1] * 2 + 1] = b;
            data[offset + j[2] * 2] = c;
            data[offset + j[2] * 2 + 1] = d;
            data[offset + j[3] * 2] = a;
            data[offset + j[3] * 2 + 1] = d;
            colorOffset = offset + 8;
        }
    }

    @Override
    protected void uploadExtra(int sz) {
        super.uploadExtra(sz);
        // Flag 0x40 marks positions as pending. It is cleared after the copy so the next upload
        // skips them, and the local array is kept only while flag 8 is set.
        if ((flags & 0x40) != 0) {
            transform.getFirstArray().setFloats(
                    (float[]) positionBuffer, 0, sz);
            flags &= ~0x40;
            if ((flags & 8) == 0)
                positionBuffer = null;
        }
        if ((flags & 0x80) != 0) {
            // colorOffset / 2 converts floats to coordinate pairs: one quad of 8 floats uploads 4.
            transform.getArrayAt(5, 0).setFloats(
                    (float[]) colorBuffer, 0, colorOffset / 2);
            flags &= ~0x80;
            if ((flags & 0x10) == 0)
                colorBuffer = null;
        }
    }

    @Override
    public Object copy() {
        return new QuadFloatBuffer(this);
    }
    
}
