/*
 * Static helpers that look up rankers in an ObjectArray, turn numeric test codes into comparison
 * operator text, and compare two possibly null objects for equality. findOrAdd builds on find by
 * asking for an entry whose rank against the value is zero. It returns that existing entry, or
 * appends the value and returns it when none matches.
 */
package com.nornetor.b.core;

import com.nornetor.array.ObjectArray;
import com.nornetor.log.Log2;

public abstract class ComparisonUtil {
	public static Ranker findOrAdd(ObjectArray candidates, Ranker value) {
		Ranker result = find(candidates, value, 0);

		if (result != null) {
			value = result;
		}
		else {
			candidates.add(value);
		}

		return value;
	}
	
	/**
	 * Returns the first non-null entry whose rank against value equals match, or null. An entry
	 * identical to value counts as rank 0 without calling rank.
	 */
	public static Ranker find(ObjectArray candidates, Ranker value, int match) {
		Ranker result = null;
		int remaining = candidates.getNonNullCount();

		if (remaining > 0) {
			Object[] data = candidates.getData();

			// Walks the backing array, skipping empty slots, until every non-null entry was ranked.
			for (int i = 0, rank = 0; remaining > 0; i++) {
				result = (Ranker) data[i];

				if (result != null) {
					rank = (result == value) ? 0 : value.rank(result);
					
					if (rank == match) {
						return result;
					}
					else {
						remaining--;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Unknown codes are logged and give an empty string, never null.
	 */
	public static final String getTestSymbol(int testType) {
		String result = "";

		switch( testType ) {
			case 2:
				result = "==";
				break;
			case 4:
				result = ">";
				break;
			case 6:
				result = ">=";
				break;
			case 1:
				result = "<";
				break;
			case 3:
				result = "<=";
				break;
			case 5:
				result = "!=";
				break;
			default:
				Log2.logMessage("ComparisonUtil", "getTestSymbol", "No appropriate symbol for test: " + testType);
				break;
		}

		return result;
	}
	
	/**
	 * Two nulls are equal and a single null is not; otherwise equals on the first value decides.
	 */
	public static boolean equal(Object value1, Object value2) {
		if( value1 == null ) {
			return (value2 == null);
		}

		if( value2 == null ) {
			return false;
		}
		
		return value1.equals(value2);
	}
}
