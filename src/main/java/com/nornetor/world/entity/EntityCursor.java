/*
 * Walker over a SceneNode tree: enter moves to a child by index, leave moves to the parent, and
 * setValue keeps a typed copy of the current node.
 */
package com.nornetor.world.entity;

import com.nornetor.engine.property.AbstractWalker;

public class EntityCursor extends AbstractWalker {
	
	private SceneNode entity;
	
	
	@Override
	public final void enter(int index) {
		Object child = entity.getChildByIndex(index);
		setValue(child);
	}
	
	
	@Override
	public final void leave() {
		setValue(entity.parent);
	}

	
	@Override
	public final void setValue(Object entity2) {
		super.setValue(entity2);
		entity = (SceneNode) entity2;
	}
	
	
	@Override
	public final int childCount() {
		return entity.getChildCount();
	}
	
	

}
