/*
 * Converts between byte, short, int, float and a fixed-point int whose scale is a power of two, by
 * default 65536 (16 fractional bits). Plain type changes are Java casts. Fixed-point conversions
 * shift by log2 of the scale for integer inputs and multiply by the scale or its reciprocal for
 * floats. The scale and the values derived from it are set once in the constructor.
 */
package com.nornetor.b.support;

public class FixedPointConverter implements NumberConverter
{
	private int scale, shift;
	private float floatScale, inverseScale;
	
	public FixedPointConverter(){
		this(1 << 16);
	}
		
	public FixedPointConverter(int s){
		this.scale = s;
		// log2Exact gives 16 for 65536 and returns -1 when s is not a power of two.
		this.shift = BitMath.log2Exact(s);
		this.floatScale = (float)scale;
		// The precomputed reciprocal lets fixedToFloat multiply instead of divide.
		this.inverseScale = 1.0f / floatScale;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toByte(byte)
	 */
	@Override
	final public byte toByte(byte n)
	{
		return (byte)n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toByte(float)
	 */
	@Override
	final public byte toByte(float n)
	{
		// The float narrows to int and then to byte, keeping the low 8 bits: 300.7f becomes 300,
		// then 44.
		return (byte)n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toByte(int)
	 */
	@Override
	final public byte toByte(int n)
	{
		return (byte)n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toByte(short)
	 */
	@Override
	final public byte toByte(short n)
	{
		return (byte)n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toShort(byte)
	 */
	@Override
	final public short toShort(byte n)
	{
		return (short)n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toShort(float)
	 */
	@Override
	final public short toShort(float n)
	{
		return (short)n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toShort(int)
	 */
	@Override
	final public short toShort(int n)
	{
		return (short)n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toShort(short)
	 */
	@Override
	final public short toShort(short n)
	{
		return n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toInt(byte)
	 */
	@Override
	final public int toInt(byte n)
	{
		// Widening sign-extends, so byte -1 stays -1.
		return n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toInt(float)
	 */
	@Override
	final public int toInt(float n)
	{
		return (int)n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toInt(int)
	 */
	@Override
	final public int toInt(int n)
	{
		return n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toInt(short)
	 */
	@Override
	final public int toInt(short n)
	{
		return n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toFixed(byte)
	 */
	@Override
	final public int toFixed(byte n)
	{
		return n << shift;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toFixed(float)
	 */
	@Override
	final public int toFixed(float n)
	{
		// Multiplies, then truncates toward zero: 1.5f gives 98304 at scale 65536.
		return (int)(n * floatScale);
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toFixed(int)
	 */
	@Override
	final public int toFixed(int n)
	{
		// With shift 16, 3 becomes 196608; inputs beyond about ±32767 overflow the int.
		return n << shift;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toFixed(short)
	 */
	@Override
	final public int toFixed(short n)
	{
		return (n << shift);
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toFloat(byte)
	 */
	@Override
	final public float toFloat(byte n)
	{
		return (float)n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toFloat(float)
	 */
	@Override
	final public float toFloat(float n)
	{
		return n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toFloat(int)
	 */
	@Override
	final public float toFloat(int n)
	{
		return n;
	}

	/**
	 * @see com.nornetor.b.support.NumberConverter#toFloat(short)
	 */
	@Override
	final public float toFloat(short n)
	{
		return n;
	}

	/**
	 * @see NumberConverter#shiftFixedToInt(int)
	 */
	@Override
	final public int shiftFixedToInt(int i_fixed)
	{
		// The arithmetic shift floors, so fixed -98304 (-1.5) gives -2, while toInt(-1.5f)
		// truncates to -1.
		return i_fixed >> shift;
	}

	/**
	 * @see NumberConverter#asInt(int)
	 */
	@Override
	final public int asInt(int num)
	{
		return num;
	}

	/**
	 * @see NumberConverter#fixedToFloat(int)
	 */
	@Override
	final public float fixedToFloat(int num)
	{
		// 98304 times 1/65536 gives 1.5.
		return (float)num * inverseScale;
	}
}
