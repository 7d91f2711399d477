/*
 * Holds one texture binding for a node: a target bitmap, five byte parameters, a mode, a colour
 * and an optional material transform. Each setter marks the binding dirty, and getState turns the
 * current target and parameters into a RenderState from the owner context only when it is missing
 * or dirty, releasing the old state and retaining the new one. The copy constructor shares the
 * source's cached state with its own retain, and onDestroy unlinks the target and releases that
 * state. fillValues tries the parent class, then the material, then attribute 0x0012 itself.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.b.core.CopyUtils;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.curve.CurveFactory;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.b.refcount.RefUtil;
import com.nornetor.b.r.transform.Transform;

public class Appearance extends EffectNode {
	private static byte			defaultValueA	= 0;
	private static byte			defaultValueB	= 2;
	private static byte			defaultValueC	= 2;

	private boolean     		visible;
	protected Bitmap2        	target;
	protected RenderState 		cachedState;
	private boolean     		dirty;
	protected byte      		paramA;
	protected byte      		paramB;
	protected byte      		paramC;
	protected byte      		paramD;
	protected byte      		paramE;
	protected byte      		mode;
	protected int     			color;
	protected Transform			material;

	protected Appearance(Appearance source) {
		super(source);
	
		// Links the copy to the source's target through RefUtil, with no previous target to
		// unlink.
		target = (Bitmap2)RefUtil.swapListened(this, source.target, null);
		cachedState = source.cachedState;
		// The copy holds the same state object as the source, so it takes its own reference that
		// onDestroy later releases.
		if (cachedState != null) {
			cachedState.retain();
		}
	
		dirty = source.dirty;
		paramA = source.paramA;
		paramB = source.paramB;
		paramC = source.paramC;
		paramD = source.paramD;
		paramE = source.paramE;
		mode = source.mode;
		color = source.color;
		material = (Transform)CopyUtils.copyOf(source.material);
	}

	protected Appearance(GeometryFactory owner) {
	super(owner, 404);
	addFlags(32);
	setParams(0, 0);
	// These defaults are 0, 2, 2, while resetParams sets all three to 2.
	setExtraParams(getDefaultValueA(), getDefaultValueB(), getDefaultValueC());
	setMode(3);
	setColor(0);
}

	public static boolean isNonZero(int value) {
	return value != 0;
	}

	public static int getDefaultValueA() {
	return defaultValueA;
	}

	public static int getDefaultValueB() {
		return defaultValueB;
	}

	public static int getDefaultValueC() {
		return defaultValueC;
	}

	public void setParams(int a, int b) {
		paramA = (byte)a;
		paramB = (byte)b;
		dirty = true;
	}

	public void setExtraParams(int a, int b, int c) {
		paramC = (byte)a;
		paramD = (byte)b;
		paramE = (byte)c;
		dirty = true;
	}

	public void setTarget(Bitmap2 value) {
		target = (Bitmap2)RefUtil.swapListened(this, value, target);
	
		// value must be non-null because hasAllFlags is called on it; a target with flag 64 keeps
		// the binding invisible whatever the context is doing.
		if (value.hasAllFlags(64)) {
			setVisible(false);
		} else {
			setVisible(getOwnerContext().isRunning());
		}
		dirty = true;
	}

	public void setVisible(boolean value) {
		visible = value;
	}

	@Override
	public boolean fillValues(int attr, float[] data) {
		boolean result = super.fillValues(attr, data);
		if (!result) {
			if (material == null) {
				result = false;
			} else {
				result = CurveFactory.applyParam(material, attr, data);
			}
			if (!result) {
				// Reached only when neither the parent class nor the material accepted the
				// attribute.
				switch(attr) {
					case 0x0012:
						// Keeps the top byte of the current colour and ORs in the value ColorUtil
						// builds from data[0..]; for example, 0x80FFFFFF combined with 0x00102030
						// gives 0x80102030.
						this.setColor((this.color & 0xFF000000) | ColorUtil.fromFloats(0, data, 0));
						result = true;
						break;
				}
			}
		}
		return result;
	}

	public void setMode(int value) {
		mode = (byte)value;
		dirty = true;
	}

	public void setColor(int value) {
		color = value;
		dirty = true;
	}

	public final Bitmap2 getTarget() {
		return target;
	}

	@Override
	public Object copy() {
		Appearance result = new Appearance(this);
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (target != null) {
			target = (Bitmap2)RefUtil.swapListened(this, null, target);
		}
	
		if (cachedState != null) {
			getOwnerContext().releaseTexture(cachedState);
		}
	}

	public final void resetParams() {
		setExtraParams(2, 2, 2);
	}

	public final int getColor() {
		return color;
	}

	public final RenderState getState() {
		// A new state is requested only when there is none yet or a setter has changed the key
		// values since the last call.
		if (cachedState == null || dirty) {
			RenderState2 owner = getOwnerContext();
			RenderState state = owner.acquireTexture(target, paramA, paramB, paramC, paramD, paramE, visible, 1);
			// If the context returns the same object, its reference count is left alone; otherwise
			// the old state is released before the new one is retained, so each binding holds at
			// most one reference.
			if (state != cachedState) {
				if (cachedState != null) {
					owner.releaseTexture(cachedState);
				}
				cachedState = state;
				if (cachedState != null) {
					cachedState.retain();
				}
			}
			dirty = false;
		}
		return cachedState;
	}

	public final Transform getMaterial() {
		return material;
	}

	public final boolean isVisible() {
		return visible;
	}
}
