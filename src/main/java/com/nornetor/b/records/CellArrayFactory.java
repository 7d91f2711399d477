/*
 * Array factory whose create returns a Coordinate array, so its result can be cast to
 * Coordinate[]. A shared instance is also provided.
 */
package com.nornetor.b.records;

import com.nornetor.array.ArrayFactory;

public class CellArrayFactory 
implements ArrayFactory {
	private static final CellArrayFactory INSTANCE = new CellArrayFactory();

	public CellArrayFactory() {
		super();
	}

	public static CellArrayFactory instance() {
		return INSTANCE;
	}

	@Override
	public final Object[] create(int length) {
		return new Coordinate[length];
	}

}
