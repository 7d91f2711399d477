/*
 * Abstract scene node whose subclasses hold first and second children, expose head, tail and
 * center nodes, refresh or release themselves, and return a ControllerBase navigator.
 */
package com.nornetor.ui.screen;

import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public abstract class LayoutHost extends SceneNode {

	public LayoutHost(GameWorld world, int type, int flags) {
		super(world, type, flags);
	}

	public abstract void setFirst(SceneNode child);

	public abstract void setSecond(SceneNode child);

	public abstract void release();

	public abstract void refresh();

	public abstract SceneNode getHead();

	public abstract SceneNode getTail();

	public abstract SceneNode getCenter();

	public abstract ControllerBase getNavigator();
}
