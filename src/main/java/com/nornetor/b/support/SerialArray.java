package com.nornetor.b.support;

import com.nornetor.array.ObjectArray;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Layout: item count, one offset per item, then for each item its byte size followed by the bytes
 * from writeItem, all ints big-endian.
 */
public abstract class SerialArray
{
	private ObjectArray items;
	
	public SerialArray()
	{
		this(4);
	}
	
	public SerialArray(int capacity)
	{
		items = new ObjectArray(capacity, capacity);
	}
	
	public SerialArray(byte[] data)
	{
		load(data);
	}

	public int size()
	{
		return items.getSize();
	}
	
	public int add(Object item)
	{
		items.add(item);
		return items.indexOf(item, 0);
	}
	
	public Object get(int index)
	{
		return items.get(index);
	}
	
	protected abstract Object readItem(DataInputStream dis, int byteSize) throws IOException;
	
	protected abstract void writeItem(int index, DataOutputStream dos) throws IOException;
	
	public void load(byte[] data)
	{
		try {
			
			ByteArrayInputStream bais;
			DataInputStream dis;
			int index, n;
			int[] positions;
			
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
				
			n = dis.readInt();
			positions = new int[n];
			items = new ObjectArray(n, n);
			
			// read the positions...
			for (int i = 0; i < n; i++)
			{
				// Offsets are only read to advance the stream; items are read in sequence.
				positions[i] = dis.readInt();
			}
			
			// read the content!
			for (int i = 0; i < n; i++)
			{
				// the size of the buffer is required
				int size = dis.readInt();
				if (size == 0)
				{
					// A size of 0 reads back as null, so empty and null items are
					// indistinguishable after a round trip.
					add(null); // allow for null items
				}
				else
				{
					add(readItem(dis, size));
				}
			}
			
			dis.close();
			bais.close();
					
		} catch (IOException e){
			e.toString();
		}
	}

	protected int headerSize()
	{
		// the items count and each of the sizes are 4 byte ints!
		return 4 + size() * 4;
	}
	
	/**
	 * This method must be overridden to return the byte
	 * size of an item; the class is otherwise helpless.
	 * 
	 * @param index
	 * @return
	 */
	public abstract int byteSize(int index);
	
	public byte[] toBytes()
	{
		byte[] data = null;
		int i, n, position;
		int[] positions;
		
		n = size();
		
		// we give a 4 byte header AND a 4 byte size on the
		// position each byte buffer...
		position = headerSize();
		positions = new int[n];
		for (i = 0; i < n; i++)
		{
			positions[i] = position;
			// Each item takes its size int plus its bytes: with two items the header is 12, and a
			// 6-byte item 0 puts item 1 at 22.
			position += byteSize(i) + 4;
		}
		
		try {
			ByteArrayOutputStream baos;
			DataOutputStream dos;
			
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			
			// write the number of positions; we'll need that to read it back
			dos.writeInt(n);
			
			// write the positions of the byte array data
			for (i = 0; i < n; i++)
			{
				dos.writeInt(positions[i]);
			}
			
			// now write the content!
			// we'll write the size, even though it's sort of redundant...
			for (i = 0; i < n; i++)
			{
				final int size = byteSize(i);
				dos.writeInt(size);
				// writeItem must write exactly byteSize(i) bytes, or the stored offsets and the
				// reader fall out of step.
				if (size > 0)
				{
					writeItem(i, dos);
				}
			}
			data = baos.toByteArray();
			dos.close();
			baos.close();
			
		} catch (IOException e) {
			e.toString();
		}
		
		// Stays null if writing threw an IOException.
		return data;
	}
}
