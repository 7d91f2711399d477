/*
 * Scene node with a packed ARGB tint. Animation channels 17 to 19 write colour, colour keeping the
 * old alpha, or alpha alone, through setArgb. setArgb reports changes to onColorChanged unless
 * ColorUtil.opaqueSide returns 2. attachTarget binds a Curve to the first sampler from systemTime
 * onward, and computeLimit notifies the listener's node for mode-2 curves when cullDepth is
 * Integer.MAX_VALUE.
 */
package com.nornetor.render.anim;

import com.nornetor.b.core.CopyUtils;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.render.anim.curve.AnimMapperState;
import com.nornetor.render.anim.curve.Curve;
import com.nornetor.render.anim.curve.CurveSampler;
import com.nornetor.render.anim.curve.LinearCurve;
import com.nornetor.render.anim.curve.ValueCache;

public class TintedSprite extends SceneNode implements PixelVisitor {
	/**
	 * The listener is duplicated through CopyUtils.copyOf rather than shared by reference.
	 */
	public TintedSprite(TintedSprite model) {
		super(model);
		argb = model.argb;
		listener3 = (AnimMapperState) CopyUtils.copyOf(model.listener3);
	}

	public TintedSprite(SceneHost host, int group, int capacity) {
		this(host, group, 0, capacity);
	}

	/**
	 * New sprites start as opaque white, 0xFFFFFFFF.
	 */
	public TintedSprite(SceneHost host, int group, int mode, int capacity) {
		super(host, group, mode);
		argb = 0xFFFFFFFF;
		setMode(1);
		setBits(3, capacity);

	}

	/**
	 * Returns the alpha byte, 0 to 255, because of the unsigned shift: 0x80FF0000 gives 128.
	 */
	@Override
	public final int getMaxChildCount() {
		return argb >>> 24;
	}

	public void onJobEvent(AnimMapperState l) {
		listener3 = l;
	}

	/**
	 * A null curve just clears the source. A mode-2 curve runs from systemTime to systemTime plus
	 * its max value, so 1000 and 500 give 1000 to 1500; other modes never end.
	 */
	public void attachTarget(Curve anim, int systemTime) {
		CurveSampler cs = controller.entryAt(0);
		cs.setSource(anim);
		if (anim != null) {
			ValueCache curController = controller;
			LinearCurve anim2Map = cs.getCurve();
			anim2Map.setRange(
					systemTime,
					anim.getMode() == 2 ? anim
							.getMaxValue() + systemTime
							: Integer.MAX_VALUE);
			anim2Map.setBaseAndOrigin(0.0F, systemTime);
			curController.reset();
			computeMax(systemTime);
		}
	}

	/**
	 * Channels are tried only when the superclass did not handle the reader. Channel 18 ORs the
	 * current alpha byte into the converted colour.
	 */
	@Override
	public boolean fillValues(int readerIndex, float[] vals) {
		boolean found = super.fillValues(readerIndex, vals);
		if (!found) {
			switch (readerIndex) {
				case 17:
					setArgb(0, ColorUtil.fromFloats(
							1,
							vals,
							0));
					found = true;
					break;
				case 18:
					setArgb(
							0,
							ColorUtil.fromFloats(
									0,
									vals,
									0) | (argb & 0xFF000000));
					found = true;
					break;
				case 19:
					// The fraction is scaled by 255 and truncated: 0.5 gives 127.
					setAlpha((int) (vals[0] * 0xFF));
					found = true;
					break;

				default:
					break;
			}
		}
		return found;
	}

	/**
	 * Sets the packed ARGB color; the first argument is unused.
	 */
	@Override
	public void setArgb(int colorValue, int newArgbValue) {
		// argb is stored before the hook runs, so onColorChanged sees the new colour.
		int diffIndex = ColorUtil.opaqueSide(argb, newArgbValue);
		argb = newArgbValue;
		if (diffIndex != 2) {
			onColorChanged(diffIndex);
		}
	}

	@Override
	protected int computeLimit(int time) {
		int limit = super.computeLimit(time);
		// Only checked when a listener is set and cullDepth is Integer.MAX_VALUE.
		if (listener3 != null) {
			if (cullDepth == Integer.MAX_VALUE) {
				CurveSampler cs = controller.entryAt(0);
				Curve anim = cs.getSource();
				if (anim.getMode() == 2) {
					listener3.getNode().onChildChanged(this);
				}
			}
		}
		return limit;
	}

	protected void onColorChanged(int diffIndex) {
	}

	/**
	 * Returns the packed ARGB color.
	 */
	public int getColor(int dest) {
		return argb;
	}

	/**
	 * Only the low 8 bits of alpha survive the shift, so 256 becomes 0.
	 */
	public void setAlpha(int alpha) {
		setArgb(0, (argb & 0x00FFFFFF) | (alpha << 24));
	}

	protected int argb;
	private AnimMapperState listener3;

	@Override
	protected int getTypeId() {
		return 4;
	}
	
}
