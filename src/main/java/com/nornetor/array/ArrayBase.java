package com.nornetor.array;

import com.nornetor.b.core.Copyable;

/**
 * 
 * A set of standard array functions.  This base class is shared by all Array classes 
 * in com.nornetor.lib.array.
 *
 */
public abstract class ArrayBase implements Copyable
{	
	/** 
	 * The number of elements to increment by when the array is resized 
	 */
	int step;

	/** 
	 * A fixed width, if any; this is used when the class groups
         * elements in fixed-length sequences, like coordinates.
	 */
	final int width; 

	/** 
	 * The index of the next element to be written to the array data 
	 */
	int size;


	/**
	 * The array will initially be 0 length, and will expand in width by step amount
	 * 
	 * @param sizeIncrement - the # of elements the array data will expand by
	 * when it is full.
	 */
	protected ArrayBase(int sizeIncrement, int width) 
	{
		// step is later used as a divisor when the buffer grows, so it must be positive.
		step = sizeIncrement;
		this.width = width;
	}

	/**
	 * A copy constructor.
	 * @param arrayToCopy
	 */
	protected ArrayBase(ArrayBase arrayToCopy) 
	{
		// Only the counters are copied; each subclass copies its own buffer.
		this.step = arrayToCopy.step;
		this.width = arrayToCopy.width;
		this.size = arrayToCopy.size;
	}
		
	/**
	 * Using the size of the passed-in step, this function finds the
	 * minimum aligned capacity to hold the passed-in required space.
	 * This function will generally be called with the current length
	 * of the array data as 'length', and requiredCap as the total
	 * capacity that is needed.
	 * 
	 * @param length - the length of an existing array that must be grown
	 * @param requiredCap - the contiguous space required
	 * @param stepSize - the size to increment the array by each time it grows
         *                   (used as a segment alignment)
	 * @return - the appropriate buffer length to use.
	 */
	public static int alignedCapacity(int length, int requiredCap, int stepSize) {
		// Rounds growth up to whole steps beyond length: with length 8 and step 8, requiredCap 9
		// to 16 gives 16 and 17 gives 24. stepSize must be nonzero, as it is a divisor.
		final int lenDiff = requiredCap - length - 1;
		return length + ((lenDiff / stepSize) + 1) * stepSize;
	}
		
	/**
	 * Static utility function to get the size of all the arrays.
	 * 
	 * @param otherArrays
	 * @return
	 */
	public static final int totalSize(ArrayBase[] otherArrays) {
		// Null entries are skipped; an empty input array gives 0.
		int totalSize = 0;
		
		for (int n = 0; n < otherArrays.length; n++) {
			if (otherArrays[n] != null) {
				totalSize += otherArrays[n].size;
			}
		}
		
		return totalSize;
	}
	
	/**
	 * Removes the element at the passed-in index; the rest of the elements are left
	 * unchanged, except that gaps are filled by shifting back.
	 * 
	 * Subclasses call this with their typed data buffer.
	 * 
	 * @param index - the index of the element to be removed
         * @param data the array whose element will be removed
         *             and replaced
	 */
	protected final void removeAt(int index, Object data) 
	{
		// Decrement the size; the tail value is not cleared.
		--this.size;
                
		// Now, we shift back any elements behind/greater than the indexed element.
		if (index != this.size) {
			// size is already decremented, so size - index elements follow the removed one: size
			// 5, index 1 copies 3 elements from 2..4 down to 1..3. The old last slot keeps its
			// value.
			System.arraycopy(data, index + 1, data, index, this.size - index);
		}
	}	

	/**
	 * Returns the step value, used in buffer enlargement.
	 */
	public final int getStep() {
		return step;
	}

	/**
	 * Returns the size, or index of the next value to be written to the array data.
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * Returns true if there are no elements; the array size is 0!
	 */
	public final boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Clears the array to be empty without removing the actual array data.
	 * 
	 * The elements, if any, are referenced by the array data, but their references
	 * will eventually be overwritten.
	 * 
	 * This function does not set the elements to null, the client does if
	 * necessary.
	 */
	public void clear(){
		this.size = 0;
	}

	/**
	 * Gets the number of elements of the specified width stored in the array,
	 * that is, the size divided by the width.
	 */
	public final int getElementCount() {
		// Partial tuples are dropped: size 7, width 3 gives 2. width must be nonzero.
		return size / width;
	}
	
	/**
	 * Get the width of the elements in this buffer.
	 * 
	 * The width will be 2 for UV coordinates, 3 for XYZ, etc.
	 */
	public final int getWidth() {
		return width;
	}
	
}
