/*
 * Calls onAttach on each SceneNode passed to rank, ignores other values and always returns 0.
 */
package com.nornetor.world.entity;

import com.nornetor.b.core.Node;

class DisposeVisitor extends Node {
	
	public DisposeVisitor() {}

	
	@Override
	public int rank(Object node) {
		if (node instanceof SceneNode) {
			SceneNode e = (SceneNode) node;
			e.onAttach();
		}
		return 0;
	}
	
}
