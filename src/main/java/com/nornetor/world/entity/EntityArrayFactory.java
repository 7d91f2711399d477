/*
 * Single shared factory for arrays of SceneNode.
 */
package com.nornetor.world.entity;

import com.nornetor.array.ArrayFactory;

public class EntityArrayFactory implements ArrayFactory {
	
	private static final EntityArrayFactory INSTANCE = new EntityArrayFactory();
	
	
	public static EntityArrayFactory getInstance() {
		return INSTANCE;
	}
	
	
	@Override
	public final Object[] create(int length) {
		// The runtime type is SceneNode[], so storing any other kind of object throws
		// ArrayStoreException even though the declared type is Object[].
		return new SceneNode[length];
	}
	
}
