package com.nornetor.tags;

/**
 * An object that has a name.
 */
public interface Named {
	/** returns the name of the object, may be null */
	public String getName();
}
