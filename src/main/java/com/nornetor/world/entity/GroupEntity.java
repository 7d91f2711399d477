/*
 * Scene node whose root view is its child at index 0.
 */
package com.nornetor.world.entity;

import com.nornetor.render.anim.HasRootView;

public class GroupEntity extends SceneNode implements HasRootView {
	
	protected GroupEntity(GroupEntity b) {
		super(b);
	}
	
	public GroupEntity(GameWorld world, int base) {
		super(world, base);
	}
	
	public GroupEntity(GameWorld scene, int base, int extra) {
		super(scene, base, extra);
	}
	
	/**
	 * Always writes slot 0, so the root view is whichever child was set last.
	 */
	public void addChild(SceneNode child) {
		setChildAt(0, child);
	}


	@Override
	public final SceneNode getRootView() {
		return getChild(0);
	}
	
}
