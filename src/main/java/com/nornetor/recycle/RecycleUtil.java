/*
 * Resets each non-null item and then empties its slot.
 */
package com.nornetor.recycle;

public class RecycleUtil {

	public static void clearAll(RecyclableItem[] p_items) {
		for (int i = 0; i < p_items.length; i++) {
			RecyclableItem item = p_items[i];
			if (item != null) {
				item.reset();
				p_items[i] = null;
			}
		}
	}
}
