/*
 * Abstract per-channel color adjustment that leaves its storage to subclasses through setAlpha and
 * setVector. setArgb unpacks a packed color into the shared static buffer. It forwards the three
 * color floats to setVector and, only for code 1, the alpha to setAlpha. fillValues maps property
 * codes onto those calls, and reset seeds vector codes 0 to 3. rank returns 0 only for a Glow that
 * equalsGlow accepts.
 */
package com.nornetor.sprite.appearance;

import com.nornetor.b.core.Ranker;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.PixelVisitor;
import com.nornetor.gfx.vertex.EffectNode;
import com.nornetor.gfx.vertex.GeometryFactory;

/**
 * Per-channel color adjustment of an appearance, set as color vectors per channel code plus an alpha.
 */
public abstract class Glow extends EffectNode implements PixelVisitor,Ranker {
	public static final int CODE_GLOW = 411;

	/**
	 * Shared by all glows as the unpack buffer. Each setArgb call overwrites it.
	 */
	protected static final float[] defaultValues = ColorUtil.newFloatBuffer(1);

	protected float strength;
	protected boolean enabled;

	
	protected Glow(GeometryFactory genFactory) {
		super(genFactory,CODE_GLOW);
		addFlags(32);
	}

	protected Glow(Glow etc) {
		super(etc);
		enabled = etc.enabled;
	}

	@Override
	public int rank(Object in) {
		return in instanceof Glow && equalsGlow((Glow)in) ? 0 : -1;
	}

	@Override
	public final void  setArgb(int code,int color) {
		ColorUtil.colorToFloats(color,1,defaultValues,0);
		// Buffer index 0 is used as alpha and indices 1 to 3 as the color.
		setVector(code,defaultValues[1],defaultValues[2],defaultValues[3]);
		if (code==1) {
			setAlpha(defaultValues[0]);
		}
	}

	public void setEnabled(boolean val) {
		this.enabled = val;
	}

	@Override
	public boolean fillValues(int code,float[] vals) {
		boolean done=super.fillValues(code, vals);
		if (! done) switch(code) {
		// Code 19 sets alpha and 109 sets strength; 100, 102, 110 and 103 map to vector codes 0,
		// 1, 2 and 3. Any other code returns whatever the superclass returned.
		case 19:setAlpha(vals[0]);
			done=true;break;
		case 100:setVector(0, vals[0],vals[1],vals[2]);
			done=true;break;
		case 102:setVector(1, vals[0],vals[1],vals[2]);
			done=true;break;
		case 103:setVector(3, vals[0],vals[1],vals[2]);
			done=true;break;
		case 110:setVector(2, vals[0],vals[1],vals[2]);
			done=true;break;
		case 109:setStrength(vals[0]);
			done=true;break;
		}
		return done;
	}


	public abstract void setAlpha(float alpha);

	public abstract void setVector(int code,float r, float g, float b);

	public boolean equalsGlow(Glow in) {
		// The base test compares enabled only; subclasses add their own data on top of it.
		return in.enabled == enabled;
	}

	public void setStrength(float strength) {
		this.strength=strength;
	}

	public void reset() {
		setEnabled(false);
		setStrength(0);
		// Only code 1 also passes an alpha, taken from the top byte of 0xffcccccc; the other codes
		// go through setVector alone.
		setArgb(0,0x333333);
		setArgb(1,0xffcccccc);
		setArgb(3,0);
		setArgb(2,0);

	}

	public final boolean isEnabled() {
		return enabled;
	}
}
