/*
 * Slot store for RecyclableItems whose indexes come from an IndexStack, which also serves as the
 * lock for every slot access. add claims a slot from nextFree and returns false when that gives
 * -1. recycleAll pops indexes until the stack is empty, or simply clears everything when no
 * listener is set.
 */
package com.nornetor.recycle;

import com.nornetor.collections.IndexStack;

public class RecyclePool {

	private IndexStack lock;
	private RecyclableItem[] items;
	private RecycleListener listener;

	public void clear() {
		synchronized (lock) {
			lock.clear();
			RecycleUtil.clearAll(items);
		}
	}

	public boolean add(RecyclableItem p_item) {
		int ix;
		synchronized (lock) {
			ix = lock.nextFree();
			if (ix != -1) {
				p_item.available = false;
				items[ix] = p_item;
			}
		}

		return ix != -1;
	}

	public void recycleAll() {
		if (listener == null) {
			clear();
		} else {
			IndexStack lock = this.lock;
			RecyclableItem[] items = this.items;
			RecyclableItem item;
			int index;
			int ct;
			ct = 0;
			synchronized (lock) {
				ct = lock.size();
			}
			while (ct > 0) {
				synchronized (lock) {
					index = lock.pop();
					item = items[index];
					items[index] = null;
					ct = lock.size();
				}

				// The callback and reset run outside the lock, so a slow listener does not block
				// add or clear.
				listener.onRecycled(item);
				item.reset();
			}
		}
	}
}
