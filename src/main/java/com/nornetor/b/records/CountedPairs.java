package com.nornetor.b.records;

/**
 * Pair list with a third value per entry, and a counter
 * set to the last counted value added.
 *
 */
public class CountedPairs
extends PairList {
	private int counter;

	/**
	 * Three ints per element: the two pair values, then the count.
	 */
	public CountedPairs(int maxPairs, int baseSize) {
		super(maxPairs, baseSize, 3);
	}

	/**
	 * The counter is replaced by count, not added to it.
	 */
	public void addCounted(int a, int b, int count) {
		addPair(a, b);
		add(count);
		setCounter(count);
	}

	public void setCounter(int set) {
		counter = set;
	}

	public void incrementCounter(int arm) {
		counter += arm;
	}

	public final int getCounter() {
		return counter;
	}

}
