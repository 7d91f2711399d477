/*
 * Converts samples by treating each type as a fraction of its full scale: a float from 0 to 1, a
 * byte out of 255, a short out of 65535, an int out of 0xFFFFFFFF, and fixed point out of the
 * range (65536 by default). Narrowing keeps the high bits by shifting. Widening multiplies and
 * then divides, and fixed point taken from an int keeps only its top shift bits.
 */
package com.nornetor.b.support;

public class ScaledSampleConverter implements NumberConverter {
	
	private int range;
	
	private int shift;
	private int rightShift;
	
	private float scale;
	private float inverseScale;
	
	public ScaledSampleConverter() {
		this(1<<16);
	}

	/**
	 * rightShift is 32 minus shift, the distance toFixed(int) moves the value so that only the top
	 * shift bits remain.
	 */
	public ScaledSampleConverter(int p_range) {
		this.range = p_range;
		this.shift = BitMath.log2Exact(p_range);
		this.rightShift = 32 - shift;
		
		this.scale = p_range;
		this.inverseScale = 1f / scale;
	}
	
	@Override
	public final byte toByte(byte p_value) {
		return p_value;
	}

	@Override
	public final byte toByte(float p_value) {
		return (byte) (255f * p_value);
	}
	
	@Override
	public final byte toByte(int p_value) {
		return (byte) (p_value >> 24);
	}
	
	@Override
	public final byte toByte(short p_value) {
		return (byte) (p_value >> 8);
	}
	
	
	/**
	 * Multiplies the signed byte by 65535 and divides by 255, so 127 gives 32639.
	 */
	@Override
	public final short toShort(byte p_value) {
		return (short) ((0xFFFF * p_value) / 0xFF);
	}
	
	@Override
	public final short toShort(float p_value) {
		return (short) (0xFFFF * p_value);
	}
	
	@Override
	public final short toShort(int p_value) {
		return (short) (p_value >> 16);
	}
	
	@Override
	public final short toShort(short p_value) {
		return p_value;
	}
	
	
	/**
	 * Long arithmetic keeps the product from overflowing, so 1 maps to 0x01010101.
	 */
	@Override
	public final int toInt(byte p_value) {
		// 0xFFFFFFFFL is the unsigned 32-bit maximum here
		return (int) ((0xFFFFFFFFL * (long) p_value) / 0xFF);
	}
	
	/**
	 * Converts through double and long and then keeps the low 32 bits, so 1.0 yields 0xFFFFFFFF,
	 * which reads as int -1.
	 */
	@Override
	public final int toInt(float p_value) {
		return (int) (long) (0xFFFFFFFFL * (double) p_value);
	}
	
	@Override
	public final int toInt(int p_value) {
		return p_value;
	}
	
	@Override
	public final int toInt(short p_value) {
		return (int) ((0xFFFFFFFFL * p_value) / 0xFFFF);
	}

	

	@Override
	public final int toFixed(byte p_value) {
		return (range * p_value) / 0xFF;
	}

	@Override
	public final int toFixed(float p_value) {
		return (int) (scale * p_value);
	}

	@Override
	public final int toFixed(int p_value) {
		return p_value >>> rightShift;
	}
	
	/**
	 * At the default range the short is returned sign-extended and unscaled. Any other range
	 * rescales it by range over 65535.
	 */
	@Override
	public final int toFixed(short p_value) {
		int other = (int) p_value;
		if ( range != 1<<16 ) {
			return (range * other) / 0xFFFF;
		} else {
			return other;
		}
	}



	@Override
	public final float toFloat(byte p_value) {
		return ( (float) p_value) / 255f;
	}

	@Override
	public final float toFloat(float p_value) {
		return p_value;
	}

	@Override
	public final float toFloat(int p_value) {
		return ( (float) p_value) / (float) 0xFFFFFFFFL;
	}
	
	@Override
	public float toFloat(short p_value) {
		return ( (float) p_value) / (float) 0xFFFF;
	}
	



	/**
	 * With range 65536, fixed 32768 becomes 4294967295 / 2 = 2147483647.
	 */
	@Override
	public final int shiftFixedToInt(int p_value) {
		// 0xFFFFFFFFL is the unsigned 32-bit maximum here
		return (int) ((0xFFFFFFFFL * (long) p_value) / (long) this.range);
	}

	@Override
	public final int asInt(int p_value) {
		return p_value;
	}

	@Override
	public final float fixedToFloat(int p_value) {
		return p_value * inverseScale;
	}
	
}
