/*
 * Callback that receives two SceneNodes at once.
 */
package com.nornetor.world.entity;

public interface PairVisitor {
	
	public void visitPair(SceneNode p, SceneNode c);

}
