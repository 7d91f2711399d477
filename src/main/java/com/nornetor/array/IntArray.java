package com.nornetor.array;

import com.nornetor.b.sort.SwapListener;

/**
 * Growable int buffer; onSwap lets it follow element exchanges reported through SwapListener.
 */
public class IntArray extends ArrayBase implements SwapListener
{
	int[] data;
	
	public IntArray(int capacity, int step){
		this(capacity, step, 1);
	}
	
	public IntArray(int capacity, int step, int width){
		super(step, width);
		setData(new int[capacity]);
	}
	
	public IntArray(IntArray toCopy)
	{
		super(toCopy);
		data = ArrayUtils.copyOf(toCopy.data, data);
	}
	private void setData(int[] data){
		this.data = data;
	}

	public final int getAt(int row, int col){
		int index = (row * width) + col;
		return get(index);
	}
	
	// once created, we will rely on being able to get back
	// the data buffer
	public final void ensureCapacity(int requiredCap)
	{
		int length = data.length;
		if (requiredCap > length){
			// Growth replaces the buffer; earlier getData results keep the old one.
			requiredCap = alignedCapacity(length, requiredCap, this.step);
			int[] mightyBuffer = new int[requiredCap];
			System.arraycopy(this.data, 0, mightyBuffer, 0, this.data.length);
			setData(mightyBuffer);
		}
	}
	
	public void addAll(IntArray toCopy){
		// Copies only the used part, [0, size), of the source.
		addAll(toCopy.data, 0, toCopy.size);
	}
	
	public final void addAll(int[] toCopy){
		addAll(toCopy, 0, toCopy.length);
	}
	
	public final void addAll(int[] toCopy, int start, int count) {
		// check buffer size and expand that first.
		final int requiredCap = size + count;
		if (requiredCap > data.length) {
			ensureCapacity(requiredCap);
		}
		System.arraycopy(toCopy, start, data, size, count);
		size += count;
	}

	public final void add(int toAdd) {
		// Grows only when full, by the step rounding in alignedCapacity.
		if (size == data.length) ensureCapacity(size + 1);
		data[size++] = toAdd;
	}

	/**
	 * Swaps the elements at the two indices.
	 */
	@Override
	public void onSwap(int origIndex, int newIndex)
	{
		// Indices are checked only against the buffer length, not against size.
		int cached = data[origIndex];
		data[origIndex] = data[newIndex];
		data[newIndex] = cached;
	}
	
	public final int get(int index) {
		return data[index];
	}

	/**
	 * Gets the data; caution that the length of the data is probably significantly
	 * larger than the the number of actual data values.  Use size() to track the last
	 * element written.
	 */
	public final int[] getData() {
		return data;
	}
	
	/**
	 * Gets a copy of the elements as an int[] of the exact size,
	 * or null if the array is empty.
	 */
	public final int[] toArray(){
		// An empty array yields null, not a zero-length array.
		int[] array = null;
		if (this.size != 0) {
			array = new int[this.size];
			System.arraycopy(this.data, 0, array, 0, this.size);
		}
		return array;
	}
	
	@Override
	public Object copy(){
		return new IntArray(this);
	}

}
