/*
 * Array-backed stack of shapes. pushNew allocates the array at the given capacity on first use,
 * doubles it when full, and returns the slot at the old size before advancing.
 */
package com.nornetor.geometry;

import com.nornetor.array.ArrayUtils;

public class ShapeStack
{
	private GeometricShape[] items;
	private int size = 0;
	private final int capacity;
	
	public ShapeStack(int capacity) { this.capacity = capacity; }
	
	public GeometricShape pushNew() {
		if (items == null || items.length == size) {
			if (items == null) {
				items = new GeometricShape[capacity];
			} else items = (GeometricShape[]) ArrayUtils.copyInto(items, 
				new GeometricShape[items.length * 2]);
		}
		
		return items[size++];
	}

	public GeometricShape replaceTop(GeometricShape shape) {
		items[size-1] = shape;
		return shape;
	}
	
	/**
	 * Only size changes, so popped shapes stay in their slots and pushNew returns them again.
	 */
	public void popCount(int count) {
		this.size -= count;
	}

	public void pop() 
		{ this.size--; }
}
