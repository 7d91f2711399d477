/*
 * Keeps a float buffer of vertex rows, width floats each, next to the items stored through Holder.
 * addVertex stores the item first. When the held value is an ObjectArray of several items, it then
 * inserts the row in x order and moves the item to match. Otherwise the buffer keeps only its
 * first row, which is replaced whenever the new x is smaller. setListWithIndex clears the buffer
 * after the holder resets.
 */
package com.nornetor.geometry;

import com.nornetor.array.FloatArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.AcceptAll;
import com.nornetor.b.core.Holder;

public class VertexBatch extends Holder
{
	private float tolerance = 0.00002f;
	private final FloatArray buffer;
	
	public VertexBatch() {
		this(1, 4);
	}

	protected VertexBatch(int capacity, int width)
	{
		this.buffer = new FloatArray(capacity * width, 
			 capacity * width * 2, capacity);
	}
	
	public final FloatArray getBuffer() { return buffer; }
	
	public int addVertex(Object item, float[] data) {
		Object value = getValue();
		int index = store(item);
		int width = buffer.getWidth();
		
		if (value instanceof ObjectArray)
		{	
			ObjectArray array = (ObjectArray) value;
			int size = array.getSize();
			if (size == 1) buffer.add(data, 0, width);				
			else { 
				float x0 = data[0];
				
				int i = 0;
				
				for (int ix = size - 1; i < ix; ++i) { 
					// The scan stops at the first row whose x exceeds x0 by at least tolerance, so
					// ties stay ahead of the new row. Example: xs 1, 3, 5 with x0 = 2 stop at i =
					// 1.
					if (!((buffer.getAt(i, 0) - x0) < tolerance)) break;
				}
					
				// insert before the first entry whose x-position exceeds the
				// new vertex by the tolerance, dropping the last item
				if (i < (size - 1)) {
					// The row goes in at row i, and the array's last entry is dropped and the item
					// reinserted at index i.
					buffer.insert(data, 0, width, i * width);
					array.removeAt(size - 1);
					array.insert(item, i);					
				} else buffer.add(data, 0, width);
			}
		} else if (buffer.getSize() == 0) 
			buffer.add(data, 0, width);
		else if (data[0] < buffer.get(0))
			buffer.writeAt(data, 0, width, 0);
		
		return index;
	}

	@Override
	public void setListWithIndex
		(ObjectArray holdings, AcceptAll method, int index)
	{	super.setListWithIndex(holdings, method, index);
		buffer.clear();
	}
}
