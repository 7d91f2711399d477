/*
 * Callback invoked with one SceneNode at a time.
 */
package com.nornetor.world.entity;

public interface EntityVisitor {

	public void visit(SceneNode entity);

}
