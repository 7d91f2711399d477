/*
 * Node with a short reference count. retain increments the count, and copies start again at zero.
 * Flag 16, added by the bank constructor, allows release to dispose the node.
 */
package com.nornetor.pool;

import com.nornetor.b.refcount.Refcounted;

public abstract class PoolItemCounted extends BaseNode implements Refcounted {
	
	private short count;

	protected PoolItemCounted(BaseComponent p_bank, int p_page) {
		this(p_bank, p_page, 0);
	}
	
	protected PoolItemCounted(PoolItemCounted other) {
		super(other);
		count = 0;
	}
	
	protected PoolItemCounted(BaseComponent p_bank, int p_page, int p_column) {
		super(p_bank, p_page, p_column);
		addFlags(16);
	}

	@Override
	public int retain() {
		return ++count;
	}
	
	
	/**
	 * @return count
	 */
	@Override
	public int release() {
		// Disposal happens only when the count lands exactly on zero, so extra releases simply
		// drive it negative.
		if (--count == 0) {
			if ( hasAllFlags(16) ) {
				dispose();
			}
		}
		return count;
	}
	
	public final int getRefCount() {
		return count;
	}

	
}
