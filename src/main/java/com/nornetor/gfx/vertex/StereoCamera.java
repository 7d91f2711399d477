/*
 * Stereo camera that owns two child eye cameras built by the factory. setConvergence and
 * invalidate mark the eye frustums stale with bit 32, while setEyeSeparation also marks the eye
 * offsets stale with bit 64. getEye brings both up to date before returning a child. updateEyes
 * gives each eye this camera's size and clip distances, with convergence and ∓half the separation
 * as frustum offsets. applyEyeOffsets then shifts each eye sideways by that same half separation.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.b.r.transform.Transform;

public class StereoCamera extends PerspectiveCamera {
	private float eyeSeparation;
	private float convergence;

	protected StereoCamera(GeometryFactory factory) {
		super(factory, 1);
		setFlag(2, false);

		// Both eyes are plain cameras of the same type; bit 8 is set on them only when the
		// renderer flow has flag 64.
		PerspectiveCamera left = (PerspectiveCamera) factory.newObjectOfSubtype(
				402, 0);
		PerspectiveCamera right = (PerspectiveCamera) factory.newObjectOfSubtype(
				402, 0);

		// Each eye then uses half of the view height
		if (factory.getRenderer3().getFlow().hasAnyFlag(64)) {
			left.setBits(5, 8);
			right.setBits(5, 8);
		}
			
		// Two child slots must exist before setChildAt fills index 0 (left) and 1 (right); getEye
		// and updateEyes rely on that order.
		initChildrenWithMode(2, false);
		this.setChildAt(0, left);
		this.setChildAt(1, right);

	}

	/**
	 * Replaces the eye's whole transform with a pure sideways offset; separation 0.06 gives -0.03
	 * for the left eye and 0.03 for the right.
	 */
	private void setEyeOffset(int idx, float offset) {
		PerspectiveCamera eye = (PerspectiveCamera) this.getChild(idx);
		
		Transform target = eye.prepareTransform();
		
		target.reset();		
		target.addComponents(1, offset, 0.f, 0.f);
	}


	private void applyEyeOffsets() {
		// Distance + / - from eye local pos
		float halfSeparation = eyeSeparation / 2.0f;

		setEyeOffset(0, -halfSeparation);
		setEyeOffset(1, halfSeparation);
		
		clearBits(5, 64);
	}

	public void setEyeSeparation(float separation) {
		eyeSeparation = separation;
		// 96 is 32 | 64, because both the eye frustums and the eye offsets depend on the
		// separation.
		this.setBits(5, 96);
	}

	/**
	 * Keeps the render bit of both eyes in step with the parent.
	 */
	@Override
	public void setRenderFlag(boolean render) {
		super.setRenderFlag(render);
		((PerspectiveCamera) this.getChild(0)).setRenderFlag(render);
		((PerspectiveCamera) this.getChild(1)).setRenderFlag(render);
		
	}
	
	public void setConvergence(float distance) {
		convergence = distance;
		this.setBits(5, 32);

	}

	/**
	 * Any change that invalidates this camera also makes the eyes refresh their frustums on the
	 * next getEye.
	 */
	@Override
	protected void invalidate(int target) {
		super.invalidate(target | 32);
	}

	public PerspectiveCamera getEye(int eye) {		
		// Reupdate if needed
		if (hasAnyBits(5, 32)) {
			updateEyes();
		}

		// Apply offsets
		if (hasAnyBits(5, 64)) {
			applyEyeOffsets();
		}

		return (PerspectiveCamera) this.getChild(eye);
	}

	/**
	 * Copies the parent's current fields as they are, so a size or clip change made through
	 * fillValues reaches the eyes by way of invalidate and bit 32.
	 */
	protected void updateEyes() {
		PerspectiveCamera left = (PerspectiveCamera) this.getChild(0);
		PerspectiveCamera right = (PerspectiveCamera) this.getChild(1);

		float halfSeparation = eyeSeparation / 2.0f;

		

		left.setFrustumWithOffset(viewWidth, viewHeight, nearPlane, farPlane,
				convergence, -halfSeparation);
		right.setFrustumWithOffset(viewWidth, viewHeight, nearPlane, farPlane,
				convergence, halfSeparation);

		this.clearBits(5, 32);
		
	}

}
