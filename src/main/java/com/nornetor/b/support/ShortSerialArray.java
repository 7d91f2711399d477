/*
 * Stores short-array items for SerialArray and writes each element as a two-byte big-endian short.
 */
package com.nornetor.b.support;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShortSerialArray extends SerialArray
{

	public int addShorts(short[] u)
	{
		return add(u);
	}
	
	/**
	 * @see SerialArray#readItem(java.io.DataInputStream, int)
	 */
	@Override
	protected Object readItem(DataInputStream dis, int byteSize) throws IOException
	{
		// byteSize was the length times 2 on write, so 6 bytes decode back to 3 shorts.
		final int size = byteSize / 2;
		short[] data = new short[size];
		for (int i = 0; i < size; i++)
		{
			data[i] = dis.readShort();
		}
		return data;
	}
	
	/**
	 * @see SerialArray#writeItem(int, java.io.DataOutputStream)
	 */
	@Override
	protected void writeItem(int index, DataOutputStream dos) throws IOException
	{
		short[] data = getShorts(index);
		for (short s: data) dos.writeShort(s);
	}
	
	
	public short[] getShorts(int index)
	{
		return (short[])get(index);
	}
	
	public int length(int index)
	{
		short[] u = getShorts(index);
		return u == null ? 0 : u.length;
	}
	
	@Override
	public int byteSize(int index)
	{
		// Two bytes per short; a null item reports 0, so toBytes writes only its size.
		return length(index) * 2;
	}
	
}
