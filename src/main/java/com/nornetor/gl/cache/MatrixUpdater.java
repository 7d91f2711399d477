/*
 * When the redraw flag is set, rebuilds tmpMatrixA by combining it with getTmpTransform's result
 * and copying component 0 from the appearance. It then clears that flag and raises
 * TransformUpdater's flag so the derived matrix is rebuilt too. The result goes out through
 * applyTransform; prepare sets the redraw flag.
 */
package com.nornetor.gl.cache;

public class MatrixUpdater extends ShaderAttribute {
	final GlBatchRenderer owner;
	
	public MatrixUpdater(GlBatchRenderer owner, int slot) {
		super(slot);
		this.owner = owner;
	}
	@Override
	public void prepare() {
		GlBatchRenderer.setPendingRedraw(owner, true);
	}
	@Override
	public void enable() {
		if (GlBatchRenderer.isPendingRedraw(owner)) {
			GlBatchRenderer.getTmpMatrixA(owner).combineWith(GlBatchRenderer.getTmpTransform(owner));
			GlBatchRenderer.getTmpMatrixA(owner).copyComponents(0, GlBatchRenderer.getRenderTarget(owner));
			GlBatchRenderer.setPendingRedraw(owner, false);
			GlBatchRenderer.setPendingFlagB(owner, true);
			owner.applyTransform(location, GlBatchRenderer.getTmpMatrixA(owner), GlBatchRenderer.getTargetState(owner));
		}
	}
}
