package com.nornetor.array;

/**
 * Interface for swap events.
 */
public interface Swapper
{
	/**
	 * Receives the two positions involved in an exchange of elements.
	 */
	void swap(int index1, int index2);
}
