/*
 * Uploads a second matrix derived from tmpMatrixA. When that flag is set, tmpMatrixB is combined
 * with tmpMatrixA, component 1 is copied from transformState, and the result goes through
 * applyTransform. prepare sets that flag.
 */
package com.nornetor.gl.cache;

import com.nornetor.b.r.transform.Transform;

public class TransformUpdater extends ShaderAttribute {
	final GlBatchRenderer owner;
	
	public TransformUpdater(GlBatchRenderer owner, int slot) {
		super(slot);
		this.owner = owner;
	}
	@Override
	public void prepare() {
		GlBatchRenderer.setPendingFlagB(owner, true);
	}
	@Override
	public void enable() {
		// Running MatrixUpdater's rebuild here means tmpMatrixB is never built from an out-of-date
		// tmpMatrixA, even if that updater has not run first; the rebuild also raises the flag
		// checked below.
		if (GlBatchRenderer.isPendingRedraw(owner)) {
			GlBatchRenderer.getTmpMatrixA(owner).combineWith(GlBatchRenderer.getTmpTransform(owner));
			GlBatchRenderer.getTmpMatrixA(owner).copyComponents(0, GlBatchRenderer.getRenderTarget(owner));
			GlBatchRenderer.setPendingRedraw(owner, false);
			GlBatchRenderer.setPendingFlagB(owner, true);
		}
		if (GlBatchRenderer.isPendingFlagB(owner)) {
			GlBatchRenderer.getTmpMatrixB(owner).combineWith((Transform) GlBatchRenderer.getTmpMatrixA(owner));
			GlBatchRenderer.getTmpMatrixB(owner).copyComponents(1, GlBatchRenderer.getPendingTransform(owner));
			GlBatchRenderer.setPendingFlagB(owner, false);
			owner.applyTransform(location, GlBatchRenderer.getTmpMatrixB(owner), GlBatchRenderer.getTargetState(owner));
		}
	}
}
