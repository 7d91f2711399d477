/*
 * Array factory exposed through one shared instance. create returns a BaseNode array of the
 * requested length, typed as Object[].
 */
package com.nornetor.pool;

import com.nornetor.array.ArrayFactory;

public class PoolItemFactory implements ArrayFactory {
	
	private static final PoolItemFactory INSTANCE = new PoolItemFactory();
	
	public static PoolItemFactory getInstance() {
		return INSTANCE;
	}

	
	@Override
	public final Object[] create(int length) {
		return new BaseNode[length];
	}

}
