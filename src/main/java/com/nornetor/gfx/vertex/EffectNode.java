/*
 * Base for pooled nodes that count reference events and supply animated parameters. onRetain and
 * onRelease add or subtract one on a short counter. computeMax asks the attached ValueCache to
 * evaluate a parameter with this node as the provider, and reports no limit when nothing is
 * attached.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.b.core.CopyUtils;
import com.nornetor.render.anim.curve.ParamProvider;
import com.nornetor.render.anim.curve.ValueCache;
import com.nornetor.pool.PoolItemCounted;
import com.nornetor.b.refcount.RefListener;

public abstract class EffectNode extends PoolItemCounted implements RefListener,
		ParamProvider {
	/**
	 * Changed only by onRetain and onRelease; a copy starts again from zero and does not take the
	 * source's count.
	 */
	private short refCount;
	private ValueCache materialEffect;

	protected EffectNode(EffectNode base) {
		super(base);
		refCount = 0;
		materialEffect = (ValueCache) CopyUtils.copyOf(base.materialEffect);
	}

	protected EffectNode(GeometryFactory factory, int typeId) {
		super(factory, typeId);
	}

	@Override
	public boolean fillValues(int type, float[] dst) {
		// Handles no parameter type, so subclasses such as PerspectiveCamera fall through to their
		// own cases.
		return false;
	}

	@Override
	public final void onRetain(Object object) {
		refCount++;
	}

	@Override
	public final void onRelease(Object object) {
		refCount--;
	}

	@Override
	public int computeMax(int param) {
		// Integer.MAX_VALUE stands for "no limit" when no effect is attached.
		return materialEffect == null ? Integer.MAX_VALUE : materialEffect
				.evaluateAt(this, param);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected final RenderState2 getOwnerContext() {
		return ((GeometryFactory) pool).renderer;
	}

	public boolean hasEffect() {
		return materialEffect != null;
	}
}
