package com.nornetor.b.core;

/**
 * A match relation kept apart from equals(Object).
 */
public interface Matchable {
	/**
	 * Used to equate objects.
	 * 
	 * @param other The other object to compare to
	 * @return True if these two objects should be considered equal, i.e. the same
	 *         instance or divergent instances that-are-the-same. False if not.
	 */
	public boolean matches (Matchable other);
}
