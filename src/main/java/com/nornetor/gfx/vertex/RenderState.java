/*
 * A pooled, reference-counted key for a texture binding: an owner bitmap, five byte values and a
 * flag. matches compares all seven against a request, so the owner context can reuse an existing
 * state for an identical binding.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.pool.PoolItemCounted;

public abstract class RenderState extends PoolItemCounted
{
    private Bitmap2         owner;
    private byte    valueA;
    private byte    valueB;
    private byte    valueC;
    private byte    valueD;
    private byte    valueE;
    private boolean flag;

    protected RenderState(GeometryFactory factory) {
        super(factory, 415);
        addFlags(16);
    }

    protected void setPair(int a, int b) {
		valueA = (byte)a;
		valueB = (byte)b;
    }

    void setTriple(int a, int b, int c) {
		valueC = (byte)a;
		valueD = (byte)b;
		valueE = (byte)c;
    }

    void setOwner(Bitmap2 value) {
    	owner = value;
    }
    
    public void setFlag(boolean value) {
		flag = value;
    }

    /**
     * Stored values are signed bytes, so an argument matches only if it lies in -128..127 and
     * equals the stored byte; Appearance passes its own byte fields, which always fit.
     */
    public boolean matches(Bitmap2 tex, int level, int filter, int mode, int tmode, int wrap, boolean oload) {
	return owner == tex && valueA == level && valueB == filter && valueC == mode && valueD == tmode && valueE == wrap && flag == oload;
    }

    public final Bitmap2 getOwner() {
		return owner;
    }

    public final int getValueA() {
		return valueA;
    }

    public final int getValueB() {
		return valueB;
    }

    public final int getValueC() {
		return valueC;
    }

    public final int getValueD() {
		return valueD;
    }

    public final int getValueE() {
		return valueE;
    }

    public final boolean isFlag() {
		return flag;
    }
}
