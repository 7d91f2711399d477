/*
 * Scene node whose applyFilter returns the working box filled from the original, with minZ
 * replaced by the original's lerpZ(0.75f), and whose process passes each event to an event handler
 * when one is set.
 */
package com.nornetor.ui.screen;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.engine.event.Event;
import com.nornetor.engine.event.EventHandler;
import com.nornetor.geometry.AxisBox;

public class BlurFilter extends SceneNode {

	private EventHandler listener;

	public BlurFilter(WidgetScreen host) {
	super(host, 516);
	this.setBits(2, 260);
		com.nornetor.b.ak.scene.SceneNode effect = this.getLayer();
		effect.setKeyed(-2147483647);
		effect.setFlagBits(7167);
	}

	@Override
	protected AxisBox applyFilter(AxisBox orig, AxisBox working) {
		working.copyFrom(orig);
		working.minZ = orig.lerpZ(0.75f);
		return working;
	}

	@Override
	public void process(Event event) {
		if (listener != null) {
			listener.handleEvent(event);
		}
	}
}
