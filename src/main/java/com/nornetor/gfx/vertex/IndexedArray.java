/*
 * Vertex array type (type code 422) that stores only non-float data: the float setter and reader
 * are final and just log a message and leave the data unchanged.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.log.Log2;

public abstract class IndexedArray extends VtxArray {
	protected IndexedArray(GeometryFactory factory, int length) {
		super(factory, 422, length);
	}

	/**
	 * Copy constructor.
	 */
	protected IndexedArray(IndexedArray src) {
		super(src);
	}

	@Override
	public final void setFloats(float[] data, int offset, int count) {
		Log2
				.logMessage("IdxArray", "setVertices",
						"Data of type float is not supported!");
	}

	@Override
	public final void readFloats(float[] dst, int index, int offset) {
		Log2
				.logMessage("IdxArray", "setVertices",
						"Data of type float is not supported!");
	}
}
