package com.nornetor.b.records;

/**
 * Element with a row index.
 */
public interface Positioned {
	/**
	 * PairMatcher treats -2 here as matching any row.
	 */
	public int getRow();
}
