package com.nornetor.array;

import com.nornetor.flags.FlagUtil;
import java.util.NoSuchElementException;

/**
 * An Object array that grows its buffer by a fixed step for each resizing.
 * The data buffer is accessible, and the number of non-null elements
 * is tracked.
 *
 */
public class ObjectArray extends ArrayBase
{
	private Object[] data;
        
	private final ArrayFactory factory;
        
	/**
	 * Number of non-null references in data[0, size); indexOf, addSlot, setSize and clearElements
	 * take shortcuts based on it, so every write must keep it in step.
	 */
	private int nonNullCount;
	
	/**
	 * Creates an empty array with capacity 8 and step size 8.
	 */
	public ObjectArray(){
		this(8, 8);
	}

	/**
	 * Creates an empty array whose step size equals the capacity.
	 */
	public ObjectArray(int capacity){
		// capacity also becomes the step, so it must be positive for the buffer to grow.
		this(capacity, capacity);
	}

	/**
	 * Convenience constructor to use the default factory and
	 * create an array with initial capacity and step values set.
        * 
        * @see ObjectArray(int, int, ArrayFactory)
	 */
	public ObjectArray(int capacity, int step){
		this(capacity, step, DefaultArrayFactory.getInstance());
	}
	
	/**
	 * Fully specified constructor.
	 * 
	 * @see ObjectArray(int, int, ArrayFactory)
	 */
	public ObjectArray(int capacity, int step, int arrayWidth, ArrayFactory factory) {
		super(step, arrayWidth);
		this.factory = factory;
		setData(allocate(capacity));
	}
	
	/**
	 * Convenience constructor that assumes an arrayWidth of 1.
	 * 
	 * @see ObjectArray(int, int, ArrayFactory)
	 */
	public ObjectArray(int capacity, int step, ArrayFactory factory) {
		this(capacity, step, 1, factory);
	}
	
	public ObjectArray(ObjectArray toCopy)
	{
		super(toCopy);
		nonNullCount = toCopy.nonNullCount;
		factory = toCopy.factory;
		Object[] newBuffer = allocate(toCopy.data.length);
		setData(ArrayUtils.copyInto(toCopy.data,newBuffer));
	}
	
	private void setData(Object[] data){
		this.data = data;
	}
	
	private Object[] allocate(int capacity){
		return factory.create(capacity);
	}
	
	/**
	 * Finds the first occurrence of the passed-in object at or after start.
	 * 
	 * @param toFind
	 * @return int - the position of the element, or -1 if not present.
	 */
	public final int indexOf(Object toFind, int start){
		int result = -1;
		final boolean isNullFinder = toFind == null;
		if (isNullFinder){
			// Searches for null only when some used slot is null, that is when nonNullCount
			// differs from size.
			if (nonNullCount == 0 || nonNullCount != size){
				result = ArrayUtils.indexOfRange(data, toFind, start, size - start);
			}
		}
		else if (nonNullCount != 0){
			result = ArrayUtils.indexOfRange(data, toFind, start, size - start);
		}
		return result;
	}
	
	// once created, we will rely on being able to get back
	// the data buffer
	public final void ensureCapacity(int requiredCap)
	{
		int length = data.length;
		if (requiredCap > length){
			requiredCap = alignedCapacity(length, requiredCap, this.step);
			Object[] mightyBuffer = allocate(requiredCap);
			// The new buffer comes from the factory, so its component type stays the same; getData
			// results taken before growth refer to the old buffer.
			setData(ArrayUtils.copyInto(this.data, mightyBuffer));
		}
	}
		
	/**
	 * Adds the passed-in element to this array;
	 * the array is resized if necessary.
	 * 
	 * @param element
	 */
	public final void add(Object element)
	{
		if (this.size == this.data.length) {
			int requiredCap = this.size + 1;
			ensureCapacity(requiredCap);
		}
		
		data[this.size++] = element;
		
		if (element != null){
			nonNullCount++;
		}
	}
	
	/**
	 * Adds all elements in the source array to this one.
	 * @param source
	 */
	public final void addAll(Object[] source){
		addFrom(source, 0, source.length, 0);
	}
	
	public final void addFrom(Object[] source, int start, int count, int attributes) {
		// check buffer size and expand that first.
                final int newSize = this.size + count;
		// Grows for the full count even when flag 1 later adds fewer elements.
		if (newSize > this.data.length) {
			ensureCapacity(newSize);
		}
		
		// flag 1: copy only the non-null elements
		if (FlagUtil.hasAnyBits(attributes, 1)){
			// Flag 1 takes precedence over flag 2; size grows only by the number actually copied.
			final int added = ArrayUtils.copyNonNull(data, this.size, source, start, count);
			this.size += added;
			nonNullCount += added;
		}
		else {
			System.arraycopy(source, start, data, this.size, count);
			this.size = newSize;
			// flag 2: all copied elements are known to be non-null
			if (FlagUtil.hasAnyBits(attributes, 2)){
				// The caller vouches that every copied element is non-null; a null among them
				// would leave nonNullCount too high.
				nonNullCount += count;
			}
			else {
				final int addedNonNulls = ArrayUtils.countNonNull(source, start, count);
				nonNullCount += addedNonNulls;
			}
		}
		
		
	}

	public final int addSlot(Object toAdd)
	{
		int index;
		// No null slot exists in [0, size), so append; otherwise reuse the first null slot and
		// return its index.
		if (nonNullCount == size){
			add(toAdd);
			index = size - 1;
		}
		else {
			index = indexOf(null, 0);
			set(toAdd, index);
		}
		
		return index;

	}
	
	/**
	 * Ensure the specified length; expand the size if necessary.
	 */
	public final void ensureLength(int length) {
		// Capacity first, so the new size never exceeds the buffer; the extra slots count as null.
		ensureCapacity(length);
		if (size < length)setSize(length);
	}
	
	/**
	 * Inserts the element at the passed-in index, shifting the
	 * following elements up by one.
	 * 
	 * @param element
	 * @param index
	 */
	public final void insert(Object element, int index) {		
		// check size and expand that first.
                ++size;
		// size already includes the new slot: size 3 becomes 4, and index 1 shifts 2 elements from
		// 1..2 to 2..3.
		ensureCapacity(size);

		// shift
		System.arraycopy(data, index, data, index + 1, size - index - 1);
		
		// write
		data[index] = element;

		if (element != null){
			nonNullCount++;
		}
	}

	
	/**
	 * Copies the data into the passed-in array.
	 */
	public final void copyTo(Object[] array) {
		System.arraycopy(this.data, 0, array, 0, this.size);
	}
	
	public final Object set(Object element, int index){
		Object previous = data[index];
		data[index] = element;

		// nonNullCount changes only on a null to non-null change or the reverse.
		if (previous == null){
			if (element != null){
				nonNullCount++;
			}
		}
		else if (element == null){
			nonNullCount--;
		}
		
		return previous;
	}
	
	/**
	 * Appends the specified number of nulls to this array.
	 */
	public final void appendNulls(int nullCount){
		for (int i = 0; i < nullCount; i++){
			add(null);
		}
	}
	
	/**
	 * Returns true if the element is contained therein.
	 * @param toFind
	 */
	public final boolean contains(Object toFind) {
		return indexOf(toFind, 0) != -1;
	}
	
	/**
	 * Finds the first occurrence of the passed-in object.
	 * 
	 * @param toFind
	 * @return int - the position of the element, or -1 if not present.
	 */
	public final int indexOf(Object toFind){
		return indexOf(toFind, 0);
	}
	
	/**
	 * Gets the element at the specified index.
	 * @param index
	 * @return
	 */
	public final Object get(int index) {
		return data[index];
	}

	/**
	 * Finds the index of the next non-null element starting at
	 * the passed-in index and continuing in ascending order.
	 * 
	 * @param start
	 * @return int the index of the non-null, or < 0 if it was not found
	 */
	public int indexOfNonNull(int start) {
		for (int i = start; i < size; i++){
			if (data[i] != null){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clears the array to be empty, setting the used elements to null.
	 */
	@Override
	public final void clear() {
		// Must run before super.clear, which zeroes the size this fill range depends on.
		ArrayUtils.fill(data, null, 0, size);
		super.clear();
		nonNullCount = 0;
	}

	/**
	 * Removes the passed-in object, if it is in the array.
	 * 
	 * @param toRemove
	 * @return true if the element was found and removed
	 */
	public final boolean remove(Object toRemove)
	{
		boolean removed = false;
		// Only the first match is removed; returns false when absent.
		int i = ArrayUtils.indexOfRange(this.data, toRemove, 0, this.size);
		if (i != -1)
		{
			removeAt(i);
			removed = true;
		}
		return removed;
	}

	/**
	 * Removes the element at the passed-in index; the rest of the elements are left
	 * unchanged, except that gaps are filled by shifting back.
	 * 
	 * @param index - the index of the element to be removed
	 */
	public final Object removeAt(int index) {
		final Object toRemove = this.data[index];
		if (toRemove != null){
			nonNullCount--;
		}
		
		removeAt(index, this.data);
		// Nulls the vacated last slot so its reference is released and a later size increase
		// exposes null.
		this.data[this.size] = null;
		return toRemove;
	}
	
	/**
	 * Sets the size; does not resize the array data unless
	 * the user next causes an action using the ensureCapacity
	 * method, of one of the methods using it internally.
	 * 
	 * @param toSet
	 */
	public void setSize(int toSet){
		if (toSet < this.size){
			final int removeCount = this.size - toSet;
			int detected;
			// With no nulls in use, every trimmed slot held an element, so counting can be
			// skipped.
			if (nonNullCount == size){
				detected = removeCount;
			}
			else {
				detected = ArrayUtils.countNonNull(data, toSet, removeCount);
			}
			
			if (detected > 0){
				nonNullCount -= detected;
				ArrayUtils.fill(data, null, toSet, removeCount);
			}
		}
		// Growing only moves size and counts the new slots as null; callers ensure capacity first,
		// as ensureLength does.
		this.size = toSet;
	}
	
	/**
	 * Performs a shallow copy; only the classes are used to make a new array
	 * with the same buffer width, step, etc.  No elements are copied in.
	 *
         * @return A BaseArray
         */
	public ArrayBase emptyCopy(){
		// The copy shares step, width and factory and gets a buffer of the same length, then drops
		// its elements.
		ObjectArray empty = new ObjectArray(this);
		empty.clear();
		return empty;
	}
		
	/**
	 * Retrieves the capacity, or buffer size, of this array.
	 */
	public final int capacity(){
		return data.length;
	}
	
	/**
	 * Gets the first element if there is one.
	 */
	public final Object first() {
		if (size == 0) throw new NoSuchElementException("ObjectArray.firstElement(): Array is empty!");
		return data[0];
	}
	
	/**
	 * Gets the last element if there is one.
	 */
	public final Object last() {
		if (size == 0) throw new NoSuchElementException("ObjectArray.lastElement(): Array is empty!");
		return data[size - 1];
	}
	
	/**
	 * Copies this array.
	 */
	@Override
	public Object copy(){
		return new ObjectArray(this);
	}
	
	/**
	 * Sets the non-null elements to null without changing the size.
	 */
	public final void clearElements() {
		int start = 0;
		int found = 0;
		// Stops after the last non-null found, so it relies on nonNullCount being exact; size is
		// unchanged.
		while (found < nonNullCount){
			if (data[start] != null){
				data[start] = null;
				found++;
			}
			start++;
		}
		nonNullCount = 0;
	}

	public final int getNonNullCount(){
		return nonNullCount;
	}
	
	/**
	 * Gets a copy of the elements in a buffer of the exact size,
	 * or null if the array is empty.
	 */
	public final Object[] toArray(){
		Object[] result;
		final int s = size;
		// An empty array yields null; otherwise the factory allocates the result, so its component
		// type matches the buffer.
		if (s == 0){
			result = null;
		}
		else {
			result = allocate(size);
			System.arraycopy(data, 0, result, 0, s);
		}
		return result;
	}
	
	public int firstNonNullIndex() {
		return indexOfNonNull(0);
	}

	/**
	 * Gets the data; caution that the length of the data is probably significantly
	 * larger than the the number of actual data values.  Use size() to track the last
	 * element written.
	 */
	public final Object[] getData() {
		return data;
	}
        
}
