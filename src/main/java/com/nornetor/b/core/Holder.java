package com.nornetor.b.core;

import com.nornetor.array.ObjectArray;

/**
 * Node that keeps the values it accepts, either in a list or as a single value.
 */
public class Holder extends Node {
	private ObjectArray list;
	private AcceptAll filter;
	private Object value;
	private int index;
	
	/**
	 * @return 1 when no list is given, 0 when values go into a list.
	 */
	protected static int defaultIndex(ObjectArray list) {
		return (list == null) ? 1 : 0;
	}
	
	public final boolean accepts(Object value) {
		return (filter == null) ? true : filter.accepts(value);
	}
	
	/**
	 * Returns the configured index either way. In single mode each call replaces the previous
	 * value.
	 */
	public int store(Object value) {
		int store;
		
		if( list != null ) {
			store = index;
			list.add(value);
		}
		else {
			store = index;
			this.value = value;
		}
		
		return store;
	}
	
	/**
	 * Sets the list and filter for this holder, using the default index for the list.
	 *
	 * @see #setListWithIndex(ObjectArray, AcceptAll, int)
	 */
	public void setList (ObjectArray list, AcceptAll filter) {
		// The default index is 1 without a list and 0 with one.
		setListWithIndex(list, filter, defaultIndex(list));
	}
	
	/**
	 * Resets the holder, sets list, filter and index, and clears the stored value.
	 * 
	 * @see #setList(ObjectArray, AcceptAll)
	 */
	public void setListWithIndex(ObjectArray list, AcceptAll filter, int index) {
		// The base reset runs first. With a list, entries already added stay in it.
		super.onReset();
		
		this.list = list;
		this.filter = filter;
		this.index = index;
		this.value = null;
	}
	
	@Override
	public final int rank(Object value) {
		// Rejected values rank 0, so with a list an accepted value also ranks 0 unless another
		// index was set.
		return accepts(value) ? store(value) : 0;
	}
	
	@Override
	public void onRelease() {
		super.onRelease();
		
		list = null;
		filter = null;
		value = null;
	}
	
	@Override
	final public Object getValue() {
		// Returns the list itself, not a copy.
		return (list != null) ? list : value;
	}

	public final boolean hasValue() {
		boolean hasValue = true;
		
		if (list != null )  {
			hasValue = list.getSize() > 0;
		}
		else if (value == null) {
			hasValue = false;
		}
		
		return hasValue;
	}
}
