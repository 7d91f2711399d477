package com.nornetor.tags;

/**
 * An object identified by a four-character tag.
 */
public interface Tagged {
	/**
	 * Tags are compared by plain int equality in TagUtil and IdMatcher.
	 */
	int getTag();
}
