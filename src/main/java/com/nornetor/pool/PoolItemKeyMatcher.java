/*
 * Predicate that accepts a BaseNode whose row and column equal the key stored by setKey. The key
 * is instance state, so callers sharing one matcher must set it before each use.
 */
package com.nornetor.pool;

import com.nornetor.b.core.AcceptAll;

public class PoolItemKeyMatcher extends AcceptAll {
	
	private int row, column;
	
	public void setKey(int p_row, int p_column) {
		this.row = p_row;
		this.column = p_column;
	}

	@Override
	public boolean accepts(Object p_obj) {
		final BaseNode item = (BaseNode) p_obj;
		// -2 matches any row or column
		if (row != -2) {
			if (row != item.row) {
				return false;
			}
		}

		if (column != -2) {
			if (column != item.column) {
				return false;
			}
		}

		return true;
	}

}
