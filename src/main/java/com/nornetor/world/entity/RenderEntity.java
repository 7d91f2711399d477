/*
 * Scene node that holds its own Animator and keeps its viewport matched to the node's bounds.
 */
package com.nornetor.world.entity;

import com.nornetor.geometry.AxisBox;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.AnimatorProvider;

public class RenderEntity extends SceneNode implements AnimatorProvider {
	
	Animator renderer;
	
	public RenderEntity(GameWorld w) {
		// Schema 21 is the case GameWorld.createObject uses for RenderEntity.
		this(w, 21, 0);
	}
	
	public RenderEntity(GameWorld w, int base, int extra) {
		super(w, base, extra);
	}
	
	
	public final void setRenderer(Animator r) {
		renderer = r;
	}

	
	@Override
	protected void onBounds(AxisBox a) {
		if (renderer != null) {
			// Bounds are truncated to int by the casts, so minX 10.7 becomes 10.
			renderer.setViewport((int) a.minX, (int) a.minY, (int) a.getWidth(), (int) a.getHeight());
		}
	}

	
	@Override
	public final Animator getRenderer() {
		return renderer;
	}
	
}
