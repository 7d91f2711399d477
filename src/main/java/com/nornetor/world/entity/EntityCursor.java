package com.nornetor.world.entity;

import com.nornetor.engine.property.AbstractWalker;

public class EntityCursor extends AbstractWalker {
	
	private SceneNode entity;
	
	
	@Override
	public final void moveToChild(int index) {
		Object child = entity.getChildByIndex(index);
		setCurrent(child);
	}
	
	
	@Override
	public final void moveToParent() {
		setCurrent(entity.parent);
	}

	
	@Override
	public final void setCurrent(Object entity2) {
		super.setCurrent(entity2);
		entity = (SceneNode) entity2;
	}
	
	
	@Override
	public final int getChildCount() {
		return entity.getChildCount();
	}
	
	

}
