/*
 * Scene node whose applyFilter copies the original box with minZ set to its centerZ, and which
 * ignores events. processNode takes the actor's world renderer as the Animator and passes it,
 * together with the actor's current layer cast to TouchGroup, to this node's current layer through
 * setControllers.
 */
package com.nornetor.ui.screen;

import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.engine.event.Event;
import com.nornetor.render.anim.Animator;
import com.nornetor.geometry.AxisBox;
import com.nornetor.b.ak.scene.TouchGroup;

public class CopyFilter extends SceneNode {

	public CopyFilter(WidgetScreen town) {
		super(town, 516);
	this.setBits(2, 260);
		com.nornetor.b.ak.scene.SceneNode effect = this.getLayer();
		effect.setKeyed(-2147483647);
		effect.setFlagBits(7167);
	}

	@Override
	protected AxisBox applyFilter(AxisBox orig, AxisBox working) {
		working.copyFrom(orig);
		working.minZ = orig.centerZ();
		return working;
	}

	@Override
	public void process(Event event) {
	}

	public void processNode(ActorEntity item) {
		this.processChild(((GameWorld) item.getPool()).getRenderer(),
				item);
	}

	protected void processChild(Animator animator, ActorEntity item) {
		TouchGroup node = (TouchGroup) item.getCurrentLayer();
		com.nornetor.b.ak.scene.SceneNode layer = this.getCurrentLayer();
		layer.setControllers(animator, node);
	}
}
