package com.nornetor.ui.screen;

import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.engine.entity.SceneNode;
import com.nornetor.engine.event.SamplerState;
import com.nornetor.render.anim.Animator;
import com.nornetor.geometry.AxisBox;
import com.nornetor.engine.ui.scene.Compositor;
import com.nornetor.b.ak.scene.TouchGroup;

public class CopyFilter extends SceneNode {

	public CopyFilter(WidgetScreen town) {
		super(town, 516);
	this.setMasks(2, 260);
		Compositor effect = this.getLayer();
		effect.setMode(-2147483647);
		effect.setModeMask(7167);
	}

	/**
	 * Copies orig into working, then moves only minZ to orig.centerZ(). The returned box is
	 * working, not a new one.
	 */
	@Override
	protected AxisBox applyFilter(AxisBox orig, AxisBox working) {
		working.copyFrom(orig);
		working.minZ = orig.centerZ();
		return working;
	}

	/**
	 * Sampler events are ignored by this node.
	 */
	@Override
	public void process(SamplerState event) {
	}

	/**
	 * The item's world must be a GameWorld, or the cast throws ClassCastException.
	 */
	public void processNode(ActorEntity item) {
		this.processChild(((GameWorld) item.getWorld()).getAnimator(),
				item);
	}

	/**
	 * The item's current layer must be a TouchGroup. The animator is applied through this node's
	 * own current layer, not the item's.
	 */
	protected void processChild(Animator animator, ActorEntity item) {
		TouchGroup node = (TouchGroup) item.getCurrentLayer();
		Compositor layer = this.getCurrentLayer();
		layer.apply(animator, node);
	}
}
