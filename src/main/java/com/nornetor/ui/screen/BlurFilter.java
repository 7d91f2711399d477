package com.nornetor.ui.screen;

import com.nornetor.engine.entity.SceneNode;
import com.nornetor.engine.event.ModelState;
import com.nornetor.engine.event.SamplerState;
import com.nornetor.geometry.AxisBox;
import com.nornetor.engine.ui.scene.Compositor;

public class BlurFilter extends SceneNode {

	private ModelState listener;

	public BlurFilter(WidgetScreen host) {
	super(host, 516);
	this.setMasks(2, 260);
		Compositor effect = this.getLayer();
		effect.setMode(-2147483647);
		effect.setModeMask(7167);
	}

	/**
	 * Fills working from orig, then replaces only minZ with orig.lerpZ(0.75f). The caller supplies
	 * the output box, and that same box is returned.
	 */
	@Override
	protected AxisBox applyFilter(AxisBox orig, AxisBox working) {
		working.copyFrom(orig);
		working.minZ = orig.lerpZ(0.75f);
		return working;
	}

	/**
	 * Forwards the event only when a listener is set. With no listener, the event is ignored.
	 */
	@Override
	public void process(SamplerState event) {
		if (listener != null) {
			listener.apply(event);
		}
	}
}
