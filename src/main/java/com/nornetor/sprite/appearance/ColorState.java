/*
 * Pooled value node holding four flags, mode, alpha, steps, radius and offset. rank returns 0 for
 * a ColorState whose ten fields all match and -1 otherwise. The copy constructor copies all ten
 * fields, so a copy ranks 0 against its source. setPaint and setFlagged set mode, alpha, steps and
 * radius in one call.
 */
package com.nornetor.sprite.appearance;

import com.nornetor.b.core.Ranker;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.pool.BaseNode;

/**
 * Drawing state of an appearance: mode, steps, radius, offset and flags.
 */
public class ColorState extends BaseNode implements Ranker {
	public static final int CODE_COLOR_STATE = 409;

	public static final int REPLACE = 7;

	protected boolean visible, enabled, smooth, clipped;
	protected int mode, alpha, steps;
	protected float radius, offsetX, offsetY;

	protected ColorState(GeometryFactory gf) {
		super(gf, CODE_COLOR_STATE);
		// Defaults are mode 1, alpha 0, steps 7, radius 0 and no offset, with all four flags true.
		resetDefaults();
	}

	protected ColorState(ColorState cs) {
		super(cs);
		visible = cs.visible;
		enabled = cs.enabled;
		smooth = cs.smooth;
		clipped = cs.clipped;
		mode = cs.mode;
		alpha = cs.alpha;
		steps = cs.steps;
		radius = cs.radius;
		offsetX = cs.offsetX;
		offsetY = cs.offsetY;
	}

	@Override
	public int rank(Object in) {
		return in instanceof ColorState && equalsState((ColorState)in) ? 0 : -1;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

  public void setPaint(int alphaMode, float v, boolean prim) {
    // mode 1 when textured, 4 otherwise
    setMode(prim ? 1 : 4, 5);
    setSteps(alphaMode);
    setRadius(v);
  }

	public void setMode(int mode, int alpha) {
		this.mode = mode;
		this.alpha = alpha;
	}
	public void setClipped(boolean val) {
		clipped = val;
	}
	public boolean equalsState(ColorState in) {
		// Floats are compared with ==, so 0.0 matches -0.0, and a NaN radius or offset never
		// matches, not even in a copy.
		return in.visible == visible && in.enabled==enabled && in.smooth==smooth && in.clipped==clipped && in.mode==mode && in.alpha==alpha
			&& in.steps==steps && in.radius==radius && in.offsetX==offsetX && in.offsetY==offsetY;
	}

	public void setUniformOffset(float offset) {
		// Both axes get the negated offset, so 3 gives (-3, -3).
		setOffset(-offset, -offset);
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public void setSmooth(boolean smooth) {
		this.smooth = smooth;
	}

	public void resetDefaults() {
		setMode(1, 0);
		setSteps(7);
		setRadius(0);
		setOffset(0, 0);
		setVisible(true);
		setEnabled(true);
		setSmooth(true);
		setClipped(true);
	}

	public void setVisible(boolean b) {
		visible = b;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public final int getSteps() {
		return steps;
	}

	public final void setFlagged(boolean val) {
		// REPLACE (7) becomes the steps and the radius becomes 0; val picks mode 1 or 4.
		setPaint(REPLACE, 0, val);
	}

	public final float getRadius() {
		return radius;
	}

	public final boolean isClipped() {
		return clipped;
	}

  public void disable() {
    // Only visible and enabled are cleared; the mode and the other settings stay as they were.
    setVisible(false);
    setEnabled(false);
  }

	@Override
	public Object copy() {
		return new ColorState(this);
	}
}
