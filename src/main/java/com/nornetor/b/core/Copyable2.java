/*
 * Copyable base with one public value; the copy constructor shares that reference.
 */
package com.nornetor.b.core;

public abstract class Copyable2 implements Copyable {
	public Object value;

	public Copyable2() {
		super();
	}
	
	public Copyable2 (Copyable2 copy) {
		this();

		this.value = copy.value;
	}
}
