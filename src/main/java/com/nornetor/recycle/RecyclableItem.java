/*
 * Mutable pooled record. Both reset and setData mark it available, and reset also drops its data.
 */
package com.nornetor.recycle;

public abstract class RecyclableItem {

	public int type;
	public long time;
	public boolean available;
	public Object data;
	public int arg;

	public RecyclableItem() {
		reset();
	}
	
	public void reset() {
		setData(null);
	}
	
	public void setData(Object data) {
		this.available = true;
		this.data = data;
	}

}
