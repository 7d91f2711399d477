/*
 * Abstract screen node that lets subclasses take a main child and hand it back.
 */
package com.nornetor.ui.screen;

import com.nornetor.world.entity.SceneNode;

public abstract class ChildContainer extends SceneNode {

	public ChildContainer(WidgetScreen town, int type, int flags) {
		super(town, type, flags);
	}

	public abstract void onChildSet(SceneNode child);

	public abstract SceneNode getMainChild();
}
