package com.nornetor.array;

/**
 * Growable float buffer; size counts floats, not width-sized tuples.
 */
public class FloatArray extends ArrayBase
{
	float[] data;
	
	public FloatArray(int capacity, int step){
		this(capacity, step, 1);
	}
	public FloatArray(int capacity, int step, int width){
		super(step, width);
		setData(new float[capacity]);
	}

	/**
	 * @param toCopy
	 */
	public FloatArray(FloatArray toCopy)
	{
		super(toCopy);
		data = ArrayUtils.copyOf(data, toCopy.data);
	}
	
	private void setData(float[] data){
		this.data = data;
	}
	
	public final float getAt(int row, int col){
		// Row-major tuple addressing: width 3, row 2, col 1 reads index 7.
		int index = (row * width) + col;
		return get(index);
	}

	// once created, we will rely on being able to get back
	// the data buffer
	public final void ensureCapacity(int requiredCap)
	{
		int length = data.length;
		if (requiredCap > length){
			// Growth replaces the buffer, so arrays obtained earlier from getData no longer see
			// later writes.
			requiredCap = alignedCapacity(length, requiredCap, this.step);
			float[] mightyBuffer = new float[requiredCap];
			System.arraycopy(this.data, 0, mightyBuffer, 0, this.data.length);
			setData(mightyBuffer);
		}
	}
	
	/**
	 * Adds the passed-in array to this; does not access
	 * the data buffer directly; the passed-in array is copied
	 * to the end of this one.
	 * 
	 * It doesn't have to be the same width as this array, but that would be
	 * advised for best results when the buffer is reconstituted for rendering.
	 * 
	 * @param toAdd
	 */
	public final void add(float[] toAdd, int start, int count) {
		// check buffer size and expand that first.
		final int requiredCap = size + count;
		if (requiredCap > data.length) {
			ensureCapacity(requiredCap);
		}
		System.arraycopy(toAdd, start, data, size, count);
		size += count;
	}

	/**
	 * Done without reference to a size; assumes that this
	 * array's data is large enough.
	 * 
	 * The elements are copied into this array's data
	 * at the passed-in index.
	 * 
	 * @param toWriteTo
	 * @param index
	 */
	public final void writeAt(float[] toWriteTo, int start, int count, int index){
		// Neither size nor capacity changes here; index + count must fit the current buffer.
		System.arraycopy(toWriteTo, start, data, index, count);
	}

	/**
	 * Gets the element at the specified index.
	 * @param index
	 * @return
	 */
	public final float get(int index) {
		return data[index];
	}

	/**
	 * Inserts the passed-in array into this one; does not access
	 * the data buffer directly; the passed-in array is copied
	 * into this one at a point before the passed-in index.
	 * 
	 * It doesn't have to be the same width as this array, but that would be
	 * advised for best results when the buffer is reconstituted for rendering.
	 * 
	 * @param index
	 */
	public final void insert(float[] toAdd, int start, int count, int index) {
		// check size and expand that first.
                size += count;
		// size already includes the new elements: size 4, count 2, index 1 gives size 6 and shifts
		// 3 floats from 1 to 3.
		ensureCapacity(size);

		// shift
		System.arraycopy(data, index, data, index + count, size - index - count);
		
		// write
		System.arraycopy(toAdd, start, data, index, count);
	}

	/**
	 * Gets the data; caution that the length of the data is probably significantly
	 * larger than the the number of actual data values.  Use size to track the last
	 * element written.
	 */
	public final float[] getData() {
		// Returns the live buffer, not a copy; writes through it change this array.
		return data;
	}

	/**
	 * Creates a copy of this FloatArray.
	 */
	@Override
	public Object copy() {
		return new FloatArray(this);
	}

}
