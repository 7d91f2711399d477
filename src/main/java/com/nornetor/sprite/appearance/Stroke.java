/*
 * Pooled stroke settings node holding width, cap, join and the closed, antialias and scaled flags.
 * rank returns 0 only for another Stroke whose six fields all match, and -1 otherwise. The copy
 * constructor copies all six fields, so a copy ranks 0 against its source.
 */
package com.nornetor.sprite.appearance;

import com.nornetor.b.core.Ranker;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.pool.BaseNode;

/**
 * Stroke settings of an appearance: width, cap, join and flags.
 */
public class Stroke extends BaseNode implements Ranker {
	public static final int CODE_STROKE = 410;

	protected int width;
	protected int cap,join;
	protected boolean closed;
	protected boolean antialias;
	protected boolean scaled;

	protected Stroke(Stroke etc) {
		super(etc);
		width=etc.width;
		join = etc.join;
		cap=etc.cap;
		closed=etc.closed;
		antialias = etc.antialias;
		scaled = etc.scaled;
	}

	protected Stroke(GeometryFactory gf) {
		super(gf, CODE_STROKE);
		// Defaults are width 0, join 1 and cap 0, with every flag false.
		resetDefaults();
	}

	@Override
	public int rank(Object in) {
		return (in instanceof Stroke && equalsStroke((Stroke)in) ? 0 : -1);
	}

	public void setAntialias(boolean val) {
		antialias=val;
	}

	public boolean equalsStroke(Stroke in) {
		// All six fields are ints or booleans, so the comparison is exact.
		return in.width==width && in.join==join && in.cap==cap && in.closed==closed && in.antialias==antialias && in.scaled==scaled;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setScaled(boolean scaled) {
		this.scaled = scaled;
	}

	public void resetDefaults() {
		setWidth(0);
		setJoin(1);
		setCap(0);
		setClosed(false);
		setAntialias(false);
		setScaled(false);
	}

	public void setJoin(int join) {
		this.join = join;
	}

	public void setClosed(boolean b) {
		closed = b;
	}

	public void setCap(int cap) {
		this.cap = cap;
	}

	@Override
	public Object copy() {
		return new Stroke(this);
	}
}
