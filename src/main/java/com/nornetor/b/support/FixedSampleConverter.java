/*
 * Converts samples between byte, short, int, float and a fixed-point int in which 1.0 equals the
 * range (65536 by default). Conversions between integer types and from float to integer are plain
 * casts that truncate. Byte and short inputs are read as unsigned. Integers enter fixed point by a
 * left shift, and floats enter it by multiplying by the range.
 */
package com.nornetor.b.support;

public class FixedSampleConverter implements NumberConverter {
	
	private int range;
	private int shift;
	private float scale;
	private float inverseScale;
	
	public FixedSampleConverter() {
		this(1<<16);
	}

	/**
	 * shift comes from BitMath.log2Exact(range) and drives every integer shift into and out of
	 * fixed point. scale and inverseScale cache the range as a float, so the float conversions
	 * multiply rather than divide.
	 */
	public FixedSampleConverter(int p_range) {
		this.range = p_range;
		this.shift = BitMath.log2Exact(p_range);
		this.scale = p_range;
		this.inverseScale = 1f / scale;
	}
	
	@Override
	public final byte toByte(byte p_value) {
		return p_value;
	}

	@Override
	public final byte toByte(float p_value) {
		return (byte) p_value;
	}
	
	@Override
	public final byte toByte(int p_value) {
		return (byte) p_value;
	}
	
	@Override
	public final byte toByte(short p_value) {
		return (byte) p_value;
	}
	
	/**
	 * Masks to unsigned first, so byte -1 becomes 255, not -1.
	 */
	@Override
	public final short toShort(byte p_value) {
		return (short) (p_value & 0xFF);
	}
	
	@Override
	public final short toShort(float p_value) {
		return (short) p_value;
	}
	
	@Override
	public final short toShort(int p_value) {
		return (short) p_value;
	}
	
	@Override
	public final short toShort(short p_value) {
		return p_value;
	}
	
	@Override
	public final int toInt(byte p_value) {
		return p_value & 0xFF;
	}
	
	@Override
	public final int toInt(float p_value) {
		return (int) p_value;
	}
	
	@Override
	public final int toInt(int p_value) {
		return p_value;
	}
	
	@Override
	public final int toInt(short p_value) {
		return 0xFFFF & p_value;
	}

	

	@Override
	public final int toFixed(byte p_value) {
		return (p_value & 0xFF) << shift;
	}

	/**
	 * At the default range 0.5f gives 32768, and the cast truncates toward zero.
	 */
	@Override
	public final int toFixed(float p_value) {
		return (int) (scale * p_value);
	}

	@Override
	public final int toFixed(int p_value) {
		return p_value << shift;
	}
	
	@Override
	public final int toFixed(short p_value) {
		return (0xFFFF & p_value) << shift;
	}



	@Override
	public final float toFloat(byte p_value) {
		return p_value & 0xFF;
	}

	@Override
	public final float toFloat(float p_value) {
		return p_value;
	}

	@Override
	public final float toFloat(int p_value) {
		return p_value;
	}
	
	@Override
	public final float toFloat(short p_value) {
		return 0xFFFF & p_value;
	}
	



	@Override
	public final int shiftFixedToInt(int p_value) {
		return p_value >> shift;
	}

	@Override
	public final int asInt(int p_value) {
		return p_value;
	}

	/**
	 * Inverse of toFixed(float): 32768 times 1/65536 gives 0.5 at the default range.
	 */
	@Override
	public final float fixedToFloat(int p_value) {
		return p_value * inverseScale;
	}
}
