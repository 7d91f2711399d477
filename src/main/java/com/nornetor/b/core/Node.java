/*
 * Flag-carrying base that requires rank; its release and reset hooks are empty, and getValue
 * returns null.
 */
package com.nornetor.b.core;

import com.nornetor.flags.FlagHolder;

public abstract class Node extends FlagHolder {
	protected Node () {}
	
	public void onRelease() {}
	
	public void onReset() {}
	
	public Object getValue() {
		return null;
	}
	
	public abstract int rank(Object value);
}
