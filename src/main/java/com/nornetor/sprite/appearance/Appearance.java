/*
 * Abstract scene-graph node carrying optional color state, gradient, glow and stroke references
 * for the children it draws. Every setter passes the new and old node to RefUtil.swapListened and
 * stores the result. The copy constructor passes the source's nodes with null as the old value,
 * and onDestroy clears each non-null reference through its setter. applyImageAlpha puts a vertex
 * binding built from a bitmap into child slot 0 and sets the color state to match it. computeMax
 * and hasEffect fold the gradient and glow into the inherited results.
 */
package com.nornetor.sprite.appearance;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.b.refcount.RefUtil;

/**
 * Node holding the color state, gradient, glow and stroke used to draw its children.
 */
public abstract class Appearance extends ParentNode {
	/**
	 * Filled from the factory of the first Appearance constructed; later constructors leave both
	 * unchanged.
	 */
	protected static ColorState sharedColor;
	protected static Stroke sharedStroke;
	protected Gradient gradient;
	protected Glow glow;
	protected ColorState colorState;
	protected Stroke stroke;

	protected Appearance(StateFactory factory) {
		super(factory);
		if (sharedColor==null) {
			sharedColor = factory.getColorState();
			sharedStroke = factory.getStrokeState();
		}
	}

	protected Appearance(Appearance in) {
		super(in);
		// Null is the old value because the new copy holds no references yet.
		colorState=(ColorState) RefUtil.swapListened(this,in.colorState,null);
		gradient=(Gradient) RefUtil.swapListened(this,in.gradient,null);
		glow=(Glow) RefUtil.swapListened(this,in.glow,null);
		stroke=(Stroke) RefUtil.swapListened(this,in.stroke,null);
	}

	public void applyImage(Bitmap2 bmp) {
		applyImageAlpha(bmp, ColorState.REPLACE, 0.0f);
	}

	public void applyImageAlpha(Bitmap2 bmp, int blendEq, float alpha) {
		// The node's pool is cast to GeometryFactory, so this fails with a ClassCastException
		// unless the pool is one.
		com.nornetor.gfx.vertex.Appearance vab = ((GeometryFactory) pool).createVertexBinding(bmp);
		ColorState cs = getOrCreateColorState();
    // The binding's visibility picks mode 1 or 4; blendEq becomes the steps and alpha becomes the
    // radius.
    cs.setPaint(blendEq, alpha, vab.isVisible());
		setChild(0, vab);
	}

	public void setColorState(ColorState cs) {
		colorState = (ColorState) RefUtil.swapListened(this, cs, colorState);
	}

	public void setGradient(Gradient g) {
		gradient = (Gradient) RefUtil.swapListened(this, g, gradient);
	}

	public void setGlow(Glow bitfontParams) {
		this.glow = (Glow) RefUtil.swapListened(this, bitfontParams, glow);
	}

	public void setStroke(Stroke s) {
		stroke = (Stroke) RefUtil.swapListened(this, s, stroke);
	}

	public final ColorState getOrCreateColorState() {
		// Created lazily on first use and then stored through setColorState, like any other
		// assignment.
		if (colorState == null)
			setColorState((ColorState) pool.newObjectOfTypeOnly(ColorState.CODE_COLOR_STATE));
		return colorState;
	}

	public final ColorState getColorState() {
		return colorState;
	}

	public final Gradient getGradient() {
		return gradient;
	}

	@Override
	public int computeMax(int value) {
		int ret=super.computeMax(value);
		// Keeps the smallest value: 8 from super, 5 from glow and 12 from gradient give 5.
		if (glow!=null) {
			int temp = glow.computeMax(value);
			ret=(temp<ret) ? temp : ret;
		}
		if (gradient!=null) {
			int temp=gradient.computeMax(value);
			ret=(temp<ret) ? temp : ret;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each reference is cleared through its setter so that the old node still goes through
		// swapListened.
		if (colorState != null)
		  setColorState(null);
		if (gradient != null)
			setGradient(null);
		if (glow != null)
			setGlow(null);
		if (stroke != null)
			setStroke(null);
	}

	public final Glow getGlow() {
		return glow;
	}
	@Override
	public boolean hasEffect() {
		return super.hasEffect() || (gradient!=null && gradient.hasEffect()) || (glow!=null && glow.hasEffect());
	}

}
