/*
 * Node holding gradient settings (mode, angle, center point and a packed int spread), compared by
 * content, so an equal Gradient ranks 0 and anything else -1. fillValues handles codes 18, 101,
 * 104 and 108 after the superclass declines them. reset restores mode 0, angle 1, center (0, 1)
 * and spread 0. The copy constructor copies every compared field.
 */
package com.nornetor.sprite.appearance;

import com.nornetor.b.core.Ranker;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.gfx.vertex.EffectNode;
import com.nornetor.gfx.vertex.GeometryFactory;

/**
 * Gradient settings of an appearance, compared by content.
 */
public class Gradient extends EffectNode implements Ranker {
	public static final int CODE_GRADIENT = 408;

	protected int mode;
	protected float angle,centerX,centerY;
	protected int spread;

	protected Gradient(GeometryFactory genFactory) {
		super(genFactory,CODE_GRADIENT);
		addFlags(32);
	}

	protected Gradient(Gradient etc) {
		super(etc);
		mode = etc.mode;
		angle=etc.angle;
		centerX=etc.centerX;
		centerY=etc.centerY;
		spread=etc.spread;
	}

	@Override
	public int rank(Object in) {
		return in instanceof Gradient && equalsGradient((Gradient)in) ? 0 : -1;
	}

	public void setAngle(float angle) {
		this.angle=angle;
	}

	public void setCenter(float x, float y) {
		this.centerX=x;
		this.centerY=y;
	}

	@Override
	public boolean fillValues(int code,float[] vals) {
		boolean done=super.fillValues(code, vals);
		if (! done) switch(code) {
			case 18:
				// the color comes from the values, the top byte is kept
				setSpread((spread&0xff000000)|ColorUtil.fromFloats(0, vals,0));
				done=true;
				break;
			case 101:
				setAngle(vals[0]);
				done=true;
				break;
			// Code 104 sets centerY and code 108 sets centerX, each leaving the other coordinate
			// unchanged.
			case 104:
				setCenter(centerX,vals[0]);
				done=true;
				break;
			case 108:
				setCenter(vals[0],centerY);
				done=true;
				break;
		}
		return done;
	}

	public boolean equalsGradient(Gradient in) {
		// The floats are compared with ==, so a NaN angle or center never matches.
		return in.mode==mode && in.angle==angle && in.centerX==centerX && in.centerY==centerY && in.spread==spread;
	}

	public void setMode(int mode) {
		this.mode=mode;
	}

	public void setSpread(int spread) {
		this.spread=spread;
	}

	public void reset() {
		setMode(0);
		setAngle(1);
		setCenter(0, 1);
		setSpread(0);
	}

	public final int getMode() {
		return mode;
	}

	@Override
	public Object copy() {
		return new Gradient(this);
	}
}
