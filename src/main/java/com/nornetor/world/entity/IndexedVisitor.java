/*
 * Callback invoked with a SceneNode together with an int index.
 */
package com.nornetor.world.entity;

public interface IndexedVisitor {
	
	public void visitIndexed(SceneNode entity, int index);
	
}
