package com.nornetor.b.records;

import com.nornetor.array.ArrayBase;
import com.nornetor.array.IntArray;

/**
 * Flat int list of elements, each getWidth() ints wide. Plain pairs are width 2; findIndex
 * compares only the first two ints of each element.
 */
public class PairList 
extends IntArray {
	public static final PairList EMPTY = 
			new PairList(0, 0);
	
	public PairList(int size) {
		this(size, 0, 2);
	}

	public PairList(int initial, int space) {
		this(initial, space, 2);
	}

	/**
	 * initial and space are given in elements and multiplied by width to get ints.
	 */
	protected PairList(int initial, int space, int width) {
		super(initial * width, space * width, width);
	}

	public PairList(PairList copied) {
		super(copied);
	}
	
	/**
	 * values is read as flat pairs: values.length / 2 of them.
	 */
	public PairList(int[] values) {
		this(values.length / 2, values.length / 2, 2);
		addAll(values, 0, values.length);
	}
	
	/**
	 * Pairs all IDs with one code.
	 */
	public static int[] pairWith(int[] ids, int code) {
		int size = ids.length;
		int[] pairs = new int[size * 2];
		int z = 0;
		for (int i = 0; i < size; i++) {
			pairs[z++] = ids[i];
			pairs[z++] = code;
		}
		return pairs;
	}

	/**
	 * Merges any number of PairList objects into a new one.
	 * Null entries are skipped.
	 * @return the merged list, or null when there are no values
	 */
	public static final PairList merge(
			PairList[] pairLists) {
		int size = ArrayBase.totalSize(pairLists) / 2;
		if (size != 0) {
			PairList merged = new PairList(size, size);
			for (int i = 0; i < pairLists.length; i++) {
				if (pairLists[i] != null) {
					merged.addAll(pairLists[i]);
				}
			}
			return merged;
		}
		return null;
	}

	/**
	 * The array holds spots pairs, but the loop fills one pair every maxIDs steps, so with maxIDs
	 * > 1 the rest stays zero. For example, root 5, limit 10, spots 4 and maxIDs 2 give {5, 10, 5,
	 * 12, 0, 0, 0, 0}. maxIDs must be positive.
	 */
	public static int[] rangePairs(
			int root, 
			int limit, 
			int spots,
			int maxIDs) {
		int[] pairs = new int[spots * 2];
		int z = 0;
		for (int i = 0; i < spots; i += maxIDs) {
			pairs[z++] = root;
			pairs[z++] = limit + i;
		}
		return pairs;
	}
	
	public static int[] rangeOf(
			int root, 
			int limit, 
			int spots) {
		// For root 5, limit 10 and spots 3 the result is {5, 10, 5, 11, 5, 12}.
		return rangePairs(root, limit, spots, 1);
	}
	
	/**
	 * Finds the element index of a pair.
	 * With orSpecial, -2 as either second value matches any second value.
	 * @return element index, or -1 if not found
	 */
	public final int findIndex(int a, int b, boolean orSpecial) {
		int size = getSize();
		if (size > 0) {
			int width = getWidth();
			int[] data = getData();
			// Steps by width so that wider subclasses line up on element starts. i / width turns
			// the int offset into an element index.
			for (int i = 0; i < size; i += width) {
				// The first value must match exactly; -2 in a is not a wildcard.
				if (data[i + 0] == a) {
					if (b == data[i + 1]
					|| orSpecial && (
						b == -2
						|| data[i + 1] == -2)) {
						return i / width;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Keeps duplicates.
	 */
	public PairList addAll(PairList list) {
		int count = list.getElementCount();
		for (int i = 0; i < count; i++) {	
			addPair(
				list.indexOfFirst(i),
				list.indexOfSecond(i));
		}
		return this;
	}

	/**
	 * The check uses wildcard matching, so a pair whose second is -2 is skipped if any pair with
	 * the same first is already present. Pairs added earlier in the loop count as present.
	 */
	public PairList addMissing(PairList list) {
		int count = list.getElementCount();
		for (int i = 0; i < count; i++) {
			int a = list.indexOfFirst(i);
			int b = list.indexOfSecond(i);
			if (!containsPair(a, b)) {
				addPair(a, b);
			}
		}
		return this;
	}

	/**
	 * Entries must not be null; unlike merge, this skips none.
	 */
	public PairList addAllOf(PairList[] lists) {
		for (int i = 0; i < lists.length; i++) {
			addMissing(lists[i]);
		}
		return this;
	}
	
	/**
	 * Adds a new pair, even if already present.
	 * @param first
	 * @param second
	 */
	public void addPair(int first, int second) {
		add(first);
		add(second);
	}

	/** The number of elements (pairs, for plain pairs), not of ints. */
	public final int getCount() {
		return getSize() / getWidth();
	}

	public final int indexOfFirst(int index) {
		return getAt(index, 0);
	}
	
	/**
	 * Always matches with wildcards, so containsPair treats -2 as match-any as well.
	 */
	public final int indexOfPair(int first, int second) {
		return findIndex(first, second, true);
	}
	
	public final int indexOfSecond(int index) {
		return getAt(index, 1);
	}
	
	public final boolean containsPair(int first, int second) {
		return indexOfPair(first, second) != -1;
	}
	
	/**
	 * -2 as the second value matches any second.
	 */
	public final boolean containsFirst(int first) {
		return indexOfPair(first, -2) != -1;
	}

	/** Adds each pair of list that this list does not hold yet. */
	public final void copyFrom(PairList list) {
		for (int i = 0, n = list.getCount(); i < n; i++) {
			if (!containsPair(list.indexOfFirst(i), list.indexOfSecond(i))) {
				addPair(list.indexOfFirst(i), list.indexOfSecond(i));
			}
		}
	}

	@Override
	public Object copy() {
		return new PairList(this);
	}
	

}
