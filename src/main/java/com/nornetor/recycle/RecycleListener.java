package com.nornetor.recycle;

/**
 * Callback RecyclePool runs on each item just before resetting it.
 */
public interface RecycleListener {
	
	public void onRecycled(RecyclableItem p_item);
	
}
