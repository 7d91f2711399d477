package com.nornetor.collections;

/**
 * Hands out the free indices 0..capacity-1 and keeps the taken ones as a stack: pop returns the
 * index taken last and frees it.
 */
public class IndexStack {

	private final int[] slots;
	private int count;

	public IndexStack(int capacity) {
		slots = new int[capacity];
		for (int i = 0; i < capacity; i++) {
			slots[i] = i;
		}
	}

	/**
	 * Takes a free index, or returns -1 when all are taken.
	 */
	public int nextFree() {
		return count == slots.length ? -1 : slots[count++];
	}

	public int pop() {
		return slots[--count];
	}

	public int size() {
		return count;
	}

	public void clear() {
		count = 0;
	}
}
