/*
 * Stores byte-array items for SerialArray, with each array's length as its serialized byte size,
 * so toBytes writes the raw bytes after the size prefix and load reads them back.
 */
package com.nornetor.b.support;

import com.nornetor.b.serial.DataCodec;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteSerialArray extends SerialArray
{
	
	public ByteSerialArray()
	{
		super();
	}
	
	public ByteSerialArray(byte[] data)
	{
		// Decodes the serialized form through SerialArray's load.
		super(data);
	}

	
	/**
	 * @see SerialArray#readItem(java.io.DataInputStream, int)
	 */
	@Override
	protected Object readItem(DataInputStream dis, int byteSize) throws IOException
	{
		byte[] data = new byte[byteSize];
		DataCodec.readFully(dis, data, byteSize);
		return data;
	}

	
	/**
	 * @see SerialArray#writeItem(int, java.io.DataOutputStream)
	 */
	@Override
	protected void writeItem(int index, DataOutputStream dos) throws IOException
	{
		byte[] data = getBytes(index);
		// No length is written here, because toBytes has already written the size and skips
		// writeItem for null items.
		dos.write(data);
	}
	
	public int addBytes(byte[] u)
	{
		return add(u);
	}
	
	public byte[] getBytes(int index)
	{
		return (byte[])get(index);
	}
	
	public int length(int index)
	{
		byte[] u = getBytes(index);
		// A null item counts as length 0, which load turns back into null.
		return u == null ? 0 : u.length;
	}
	
	@Override
	public int byteSize(int index)
	{
		return length(index);
	}
	
}
