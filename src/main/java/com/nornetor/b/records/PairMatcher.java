package com.nornetor.b.records;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.math.MathUtils;

/**
 * Matching of row/column pairs, where -2 matches any value.
 *
 */
public abstract class PairMatcher {
	
	/**
	 * @param items
	 * @param useCount - true to scan up to the non-null count instead of the size
	 * @param first
	 * @param second
	 * @return index of first match or -1 if no match found
	 */
	public static int firstMatch(
			ObjectArray items,
			boolean useCount, 
			int first, 
			int second) {
		// The backing array must really be a Coordinate[], or the cast throws ClassCastException.
		// With useCount, only indexes below the non-null count are scanned.
		return useCount ? 
			indexOfMatch(
				(Coordinate[]) items.getData(), 
				0, 
				items.getNonNullCount(), 
				first, 
				second) :
			indexOfMatch(
				(Coordinate[]) items.getData(), 
				0, 
				items.getSize(), 
				first, 
				second);
	}

	/**
	 * 
	 * @param items
	 * @param useCount
	 * @param first
	 * @param second
	 * @param out - receives the matches, may be null
	 * @return number of matches found
	 */
	public static int collectMatches(
			ObjectArray items,
			boolean useCount, 
			int first,
			int second,
			ObjectArray out) {
		// Same bounds rule as firstMatch.
		return useCount ? 
			collectMatchesInto(
				(Coordinate[]) items.getData(), 
				0, 
				items.getNonNullCount(), 
				first, 
				second, 
				out) :
			collectMatchesInto(
				(Coordinate[]) items.getData(), 
				0, 
				items.getSize(), 
				first, 
				second, 
				out);
	}

	/**
	 * Adds the row and column of every non-null item to flags.
	 * @param flags
	 * @param items
	 * @return flags
	 */
	public static PairList addCoordinates(
			PairList flags,
			ObjectArray items) {
		// Walks until it has seen size non-null items, skipping nulls. items must hold that many,
		// or get runs past the end.
		int size = items.getNonNullCount();
		for (int i = 0, j = 0; j < size;) {
			Coordinate celled = (Coordinate) items.get(i++);
			if (celled != null) {
				flags.addPair(
					celled.getRow(), 
					celled.getColumn());
				j++;
			}
		}
		return flags;
	}
	
	/**
	 * @param flags - row/col flags
	 * @param counts - # of elements in each row
	 * @return columns for all pairs, gcd / counts[i] of them for pair i
	 */
	public static int[] spreadCounts(
			PairList flags, 
			int[] counts) {
		// gcd is taken over all of counts, but only the first size entries are used. counts needs
		// one entry per pair, and a zero entry throws ArithmeticException.
		int size = flags.getElementCount();
		int gcd = MathUtils.gcdRange(counts, 0, counts.length);
		int newCols = 0;
		for (int i = 0; i < size; i++) {
			newCols += gcd / counts[i];
		}
		int[] cols = new int[newCols];
		int x = 0;
		for (int i = 0; i < size; i++) {
			int modSize = gcd / counts[i];
			ArrayUtils.fill(cols, i, x, modSize);
			x += modSize;
		}
		return cols;
	}

	/**
	 * first is the start index and size is the exclusive end index, not a count. Null items are
	 * skipped.
	 */
	public static int indexOfMatch(
			Coordinate[] items, 
			int first, 
			int size,
			int a,
			int b) {
		for (int i = first; i < size; i++) {
			Coordinate celled = items[i];
			if (celled != null) {
				if (matchesCoordinate(celled, a, b)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * A null out just counts the matches. Bounds work as in indexOfMatch.
	 */
	public static int collectMatchesInto(
			Coordinate[] items, 
			int first,
			int size,
			int a,
			int b, 
			ObjectArray out) {
		int matches = 0;
		for (int i = first; i < size; i++) {
			Coordinate celled = items[i];
			if (celled != null) {
				if (matchesCoordinate(celled, a, b)) {
					if (out != null) {
						out.add(celled);
					}
					matches++;
				}
			}
		}
		return matches;
	}

	public static boolean matchesCoordinate(
			Coordinate removed,
			int first, 
			int second) {
		return matches(
			removed.getRow(), 
			removed.getColumn(), 
			first, 
			second);
	}

	/**
	 * 
	 * @param a
	 * @param b
	 * @param first
	 * @param second
	 * @return true on match, otherwise false
	 */
	public static boolean matches(
			int a, 
			int b, 
			int first, 
			int second) {
		// Row and column are checked separately; -2 on either side of either one matches anything.
		// matches(3, -2, 3, 7) is true, while matches(3, 5, 4, -2) is false.
		return (
			a == -2
			|| first == -2
			|| first == a) 
		&& (
			b == -2
			|| second == -2
			|| second == b);
	}
	
}
