package com.nornetor.tags;

/**
 * Looks up the name belonging to a tag.
 */
public interface NameLookup {
	/**
	 * Returns the name for tag; what an unnamed tag gives depends on the implementation.
	 */
	String nameOf(int tag);
}
