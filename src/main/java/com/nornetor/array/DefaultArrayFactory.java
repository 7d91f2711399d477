/*
 * One shared factory, built eagerly, that hands out plain Object arrays.
 */
package com.nornetor.array;

public class DefaultArrayFactory implements ArrayFactory
{
	private static final DefaultArrayFactory instance = new DefaultArrayFactory();
	
	public static DefaultArrayFactory getInstance()
	{
		return instance;
	}

	/**
	 * @see com.nornetor.array.ArrayFactory#create(int)
	 */
	@Override
	public final Object[] create(int capacity)
	{
		// Every slot starts null; a negative capacity throws NegativeArraySizeException.
		return new Object[capacity];
	}
}
