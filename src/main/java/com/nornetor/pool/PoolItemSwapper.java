package com.nornetor.pool;

import com.nornetor.b.sort.SortListener;

/**
 * Sort listener that mirrors each reported swap onto its items array, so the nodes follow the
 * sorted order.
 */
public class PoolItemSwapper implements SortListener {
	
	private BaseNode[] items;
	
	
	
	@Override
	public void onSwap(int p_oldIndex, int p_newIndex) {
		BaseNode tmp = items[p_oldIndex];
		items[p_oldIndex] = items[p_newIndex];
		items[p_newIndex] = tmp;
	}
}
