package com.nornetor.b.support;

public class BitMath
{	
	public static int log2Exact(int i_number)
	{
		return isPowerOfTwo(i_number) ? log2(i_number) : -1;
	}
		
	public static int repeatBits(int i_bits, int i_repeat)
	{
		int result = 0;
		for (int i = 0; i < i_repeat; i++)
		{
			// ORs i_repeat copies shifted by 0, 1, ...: repeatBits(0b101, 2) is 0b1111.
			result |= (i_bits << i);
		}
		return result;
	}
	
	public static int countBits(int i_bits, int i_toShift, int i_shiftMax)
	{
		int result = 0;
		for (int i = 0; i < i_shiftMax; i++)
		{
			// Shift binds tighter than &, so this tests (i_toShift << i) & i_bits;
			// countBits(0b1010, 1, 4) is 2.
			if ((i_toShift << i & i_bits) != 0) result++;
		}
		return result;
	}
	
	/**
	 * Get the total char values
	 * @return
	 */
	private static int sumChars(char[] array)
	{
		int sum = 0;
		for (char c: array)
		{
			sum += c;
		}
		return sum;
	}
	
	public static final void xorBytes(byte[] io_src, int i_start, int i_len, byte i_toXor)
	{
		int end = i_start + i_len;
		for (int i = i_start; i < end; i++)
		{
			byte b = io_src[i];
			io_src[i] = (byte)(b ^ i_toXor);
		}
	}
	
	public static final void xorBytesFromString(byte[] io_src, int i_start, int i_len, int i_keyCode, String i_string)
	{		
		switch (i_keyCode)
		{
		case 1:
			char[] array = i_string.toCharArray();
			// The mask is the low 8 bits of the char sum; key codes other than 1 leave the bytes
			// unchanged.
			byte mask = (byte)sumChars(array);
			xorBytes(io_src, i_start, i_len, mask);
		}
	}
	
	public static final int alignOffset(int value, int binaryWidth)
	{
		// Subtraction binds tighter than &, so this is value & (binaryWidth - 1); binaryWidth must
		// be a power of two. alignOffset(13, 8) is 3.
		int offset = value & binaryWidth - 1;
		if (offset == 0) return 0;
		return binaryWidth - offset;
	}
	
	public static final void applyXor(byte[] io_src, int i_start, int i_len, int i_keyCode, String i_string)
	{
		xorBytesFromString(io_src, i_start, i_len, i_keyCode, i_string);
	}
	
	/**
	 * Whether applyXor changes bytes for the key code; only code 1 does.
	 */
	public static boolean isSupported(int i_keyCode)
	{
		return i_keyCode == 1;
	}
	
	public static boolean isPowerOfTwo(int i_value)
	{
		// Also true for 0, since -1 & 0 is 0.
		return (i_value - 1 & i_value) == 0;
	}

	/**
	 * Computes the log base 2 bitwise, or rather,
	 * the number of right shifts required to
	 * bring the target power of 2 to 1.  If
	 * a non-power of 2 is passed-in, the result
	 * is the number of trailing zero bits.
	 * 
	 * @param value
	 * @return
	 */
	public static int log2(int value){
		int result = 0;
		int bug = value;

		value -= 1;		// eliminate the power of 2 from this field
		
		// lop off the bit 1, and continue shifting right 
		// until the value is 0.
		value &= ~bug;
		
		// 8 leaves 0b0111 and gives 3; 12 leaves 0b0011 and gives 2, its trailing zero count.
		while (value != 0){
			result++;
			value >>= 1;
		}
		return result;
	}

	/**
	 * Gets the next power of 2 for a value: the smallest power of 2
	 * that is greater than or equal to the value.
	 * <p>
	 * For instance, values of 513-1024 will all return 1024; 1025-2048 
	 * will all return 2048.
	 * 
	 * @param breadth
	 * @return
	 */
	public static int nextPowerOfTwo(int breadth){
		int result = 1;
		while (result < breadth){
			result <<= 1;
		}
		return result;
	}

	/**
	 * Tells whether the value passed-in is a binary value,
	 * one or zero.
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isBinaryDigit(int c)
	{
		boolean is = false;
		// Tests the integers 0 and 1, not the characters '0' and '1'.
		switch (c)
		{
		case 0:
		case 1:
			is = true;
		}
		return is;
	}

}
