/*
 * Accepts an int mode through setMode; the mode values are left to implementations.
 */
package com.nornetor.b.core;

public interface Resettable {
	public void setMode(int mode);
}
