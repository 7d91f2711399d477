/*
 * Writes quads, given as a center and two scaled axes, as short corner positions stored multiplied
 * by 8, and writes texture rectangles as short coordinate pairs stored multiplied by 0x4000,
 * appending both to MeshBuffer's arrays. buildGeometry installs the matching 1/8 and 1/0x4000
 * scale transforms so the stored values read back at their real size. setMaterial must run before
 * addVertex, which multiplies by the factors setMaterial sets, and uploadExtra copies the pending
 * arrays to the transform.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.b.r.transform.TransformUniformScale;

public class QuadShortBuffer extends MeshBuffer {
    /**
     * Shared by every instance; this single 1/8 transform undoes the times-8 position encoding.
     */
    private final static TransformUniformScale eighthScale
     = new TransformUniformScale();
    static {
        eighthScale.setUniformScale(1f/8);
    }
    /**
     * Shared 1/16384 transform that undoes the coordinate encoding.
     */
    private final static TransformUniformScale tinyScale
     = new TransformUniformScale();
    static {
        tinyScale.setUniformScale(1f/0x4000);
    }
    /**
     * Scale factors applied to texture coordinates.
     */
    private float scaleX, scaleY;
    /**
     * Last vertex written, repeated to join quads.
     */
    private short prevX, prevY, prevZ;

    /**
     * Copy constructor.
     */
    public QuadShortBuffer(QuadShortBuffer that) {
        super(that);
        this.prevX = that.prevX;
        this.prevY = that.prevY;
        this.prevZ = that.prevZ;
    }

    public QuadShortBuffer(GeometryFactory context, int flags) {
        super(context, 1,
                (flags & 0x40) != 0 ? 1 : -1,
                (flags & 4) != 0 ? 128 : -1);
    }

    @Override
    public void addQuad(float x, float y, float z, float extentX,
                        float extentY, Vec3 sx, Vec3 sy) {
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
        // First corner, stored multiplied by 8
        short destX = (short) (8f * (x + dx));
        short destY = (short) (8f * (y + dy));
        short destZ = (short) (8f * (z + dz));
        // Put everything into array
        short data[] = (short[]) positionBuffer;
        // Because of this join, each quad after the first takes 18 shorts instead of 12.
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
        data[positionOffset++] = (short) (8f * (x - vx));
        data[positionOffset++] = (short) (8f * (y - vy));
        data[positionOffset++] = (short) (8f * (z - vz));
        // Vertex 3: center + (v + w)
        data[positionOffset++] = (short) (8f * (vx + x));
        data[positionOffset++] = (short) (8f * (vy + y));
        data[positionOffset++] = (short) (8f * (vz + z));
        // Vertex 4: center - (w - v)
        data[positionOffset++] = prevX = (short) (8f * (x - dx));
        data[positionOffset++] = prevY = (short) (8f * (y - dy));
        data[positionOffset++] = prevZ = (short) (8f * (z - dz));
    }

    @Override
    public void setMaterial(Bitmap2 material, int mode) {
        super.setMaterial(material, mode);
        if (mode == 1) {
            // Pre-compute for multiply, instead of dividing.
            scaleX = 0x4000 / (float) material.getWidth();
            scaleY = 0x4000 / (float) material.getHeight();
        } else {
            scaleX = 0x4000;
            scaleY = 0x4000;
        }
    }

    @Override
    protected void addVertex(float a, float b, float c, float d, int rotation) {
        short sa = (short) (a * scaleX);
        short sb = (short) (b * scaleY);
        // sa is truncated before c is added, so the far edge sums the stored origin and the scaled
        // width. With scaleX 64, a 10 and c 20 give sa 640 and sc 1920.
        short sc = (short) (sa + c * scaleX);
        short sd = (short) (sb + d * scaleY);
        int offset = colorOffset;
        short data[] = (short[]) colorBuffer;
        // These two zero pairs line up with the two join vertices that addQuad adds after the
        // first quad.
        if (offset > 0) {
            data[offset++] = 0;
            data[offset++] = 0;
            data[offset++] = 0;
            data[offset++] = 0;
        }
        if (rotation == 0) {
            data[offset++] = sa;
            data[offset++] = sb;
            data[offset++] = sa;
            data[offset++] = sd;
            data[offset++] = sc;
            data[offset++] = sb;
            data[offset++] = sc;
            data[offset++] = sd;
            colorOffset = offset;
        } else {
            // A nonzero rotation writes the corners in order around the rectangle into the slots
            // the permutation row gives. Each slot index times 2 is the pair's short offset, and
            // the offset advances by 8 either way.
            int j[] = permutations[rotation + 0];
            data[offset + j[0] * 2] = sa;
            data[offset + j[0] * 2 + 1] = sb;
            data[offset + j[1] * 2] = sc;
            data[offset + j[1] * 2 + 1] = sb;
            data[offset + j[2] * 2] = sc;
            data[offset + j[2] * 2 + 1] = sd;
            data[offset + j[3] * 2] = sa;
            data[offset + j[3] * 2 + 1] = sd;
            colorOffset = offset + 8;
        }
    }

    @Override
    protected void buildGeometry(int attrib) {
        super.buildGeometry(attrib);
        // Positions are stored multiplied by 8; scale back by 1/8
        transform.setAuxBuffer(eighthScale);
        if (colorAttr != -1) {
            // Scale back by /0x4000
            transform.setBufferAt(0, tinyScale);
        }
    }

    @Override
    protected void uploadExtra(int sz) {
        super.uploadExtra(sz);
        // Positions are uploaded once per set flag, and the local array survives only while flag 8
        // is set. Coordinates likewise need flag 0x10 to be kept, and colorOffset / 2 gives their
        // pair count.
        if ((flags & 0x40) != 0) {
            transform.getFirstArray().setShorts(
                    (short[]) positionBuffer, 0, sz);
            flags &= ~0x40;
            if ((flags & 8) == 0)
                positionBuffer = null;
        }
        if ((flags & 0x80) != 0) {
            transform.getArrayAt(5, 0).setShorts(
                    (short[]) colorBuffer, 0, colorOffset / 2);
            flags &= ~0x80;
            if ((flags & 0x10) == 0)
                colorBuffer = null;
        }
    }

    @Override
    public Object copy() {
        return new QuadShortBuffer(this);
    }
    
}
