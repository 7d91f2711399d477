/*
 * Scores a value as an int; findOrAdd treats rank 0 as a match.
 */
package com.nornetor.b.core;

public interface Ranker {
	public int rank(Object value);
}
