package com.nornetor.b.support;

/**
 * Converts numbers between storage types and fixed point.
 * A converter is not responsible for putting a value into a
 * declared buffer size; it simply reports the value as an item
 * of the requested type.
 *
 */
public interface NumberConverter
{
	/**
	 * The toByte, toShort and toInt groups narrow or widen plainly, without fixed-point scaling.
	 */
	public abstract byte toByte(byte n);

	public abstract byte toByte(float n);

	public abstract byte toByte(int n);

	public abstract byte toByte(short n);

	public abstract short toShort(byte n);

	public abstract short toShort(float n);

	public abstract short toShort(int n);
	
	public abstract short toShort(short n);

	public abstract int toInt(byte n);

	public abstract int toInt(float n);

	public abstract int toInt(int n);

	public abstract int toInt(short n);

	/**
	 * toFixed scales a value by the fixed-point scale; shiftFixedToInt and fixedToFloat undo it
	 * for int and float results.
	 */
	public abstract int toFixed(byte n);

	public abstract int toFixed(float n);

	public abstract int toFixed(int n);
	
	public abstract int toFixed(short n);
	
	public abstract float toFloat(byte n);
	
	public abstract float toFloat(float n);
	
	public abstract float toFloat(int n);
	
	public abstract float toFloat(short n);
	
	public abstract int shiftFixedToInt(int fixed);
	
	/**
	 * Identity function for all intents and purposes; the converter is only concerned
	 * with conversion between integer and fixed point, not in asking if the stored
	 * integer is correct for the type asked for.
	 * 
	 * @param num
	 * @return
	 */
	public abstract int asInt(int num);
	
	public abstract float fixedToFloat(int num);
}
