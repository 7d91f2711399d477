/*
 * Base for painters bound to a SceneController: startTarget and stopTarget start and stop that
 * controller, while onShow, onHide and redraw are empty hooks for subclasses.
 */
package com.nornetor.render.anim;

import com.nornetor.pool.BaseNode;

public abstract class Painter extends BaseNode {

	protected final SceneController target;

	public Painter(SceneController target) {
		super(null, 104);
		this.target = target;
	}

	public abstract void setParam(int i, Object param);
	
	public abstract Object getParam(int key);

	public final SceneController getTarget() {
		return target;
	}

	public abstract void release();
	
	protected void startTarget() {
		target.start();
	}

	protected void stopTarget() {
		target.stop();
	}
	
	public void onShow() {
		
	}

	public void onHide() {
		
	}

	/**
	 * Draws a frame; GameEngine calls it once a frame.
	 */
	public void redraw() {
		
	}

}
