/*
 * Static helpers for BaseNode lookup and ordering. One registry holder, key matcher and swapper
 * are each shared as single instances.
 */
package com.nornetor.pool;

import com.nornetor.b.core.Holder;

public abstract class PoolItemUtil {
	public static final Holder REGISTRY = new Holder();
	public static final PoolItemKeyMatcher KEY_MATCHER = new PoolItemKeyMatcher();
	public static final PoolItemSwapper SWAPPER = new PoolItemSwapper();
	
	/**
	 * Orders by row, then by column, returning 1, 0 or 2 for less, equal or greater. For example,
	 * a at (1,5) against b at (1,3) gives 2.
	 */
	public static int compare(BaseNode a, BaseNode b) {
		byte order = 1;
		if ( a.row >= b.row ) {
			if ( a.row > b.row ) {
				order = 2;
			} else if ( a.column >= b.column ) {
				order = (byte) ( a.column > b.column ? 2 : 0 );
			}
			
		}
		return order;
	}
	
	public static boolean matches(BaseNode p_item, int p_row, int p_column) {
		// -2 matches any row or column
		if (p_row == -2 || p_row == p_item.row) {
			if (p_column == -2
					|| p_column == p_item.column) {
				return true;
			}
		}
		return false;
	}
	
}
