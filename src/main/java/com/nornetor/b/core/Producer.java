/*
 * Supplies an object on demand through produce, which takes no arguments.
 */
package com.nornetor.b.core;

public interface Producer {
	public Object produce ();
}
