/*
 * Types that produce a copy of themselves through copy.
 */
package com.nornetor.b.core;

public interface Copyable {	
	public Object copy();
}
