/*
 * Maps primitive array types to codes 0 to 5 (byte, short, int, long, float, double) and back, and
 * gives each code's element size in bytes and a new array for it. The two high bits, 0xc0, of a
 * code are flags that stripFlags clears before any lookup. It also parses delimited number strings
 * into float or short arrays.
 */
package com.nornetor.b.support;

import com.nornetor.b.text.StringUtil;

/*
 * Utilities for primitive arrays tagged with type codes:
 * 0 bytes, 1 shorts, 2 ints, 3 longs, 4 floats, 5 doubles.
 * The high bits of a code (0xc0) are used as flags.
 */
public abstract class ArrayTypes
{
	/**
	 * Byte width for each stripped type code, indexed 0 to 5; a stripped code above 5 makes
	 * elementSize throw ArrayIndexOutOfBoundsException.
	 */
	private static final int[] sizeArray = { 1, 2, 4, 8, 4, 8 };
	
	public static int stripFlags(int typeCode)
	{
		// Clears bits 6 and 7, so 0x84 becomes 4 (float).
		return typeCode & ~0xc0;
	}
	
	public static int typeCodeOf(Object array)
	{
		// Anything else gives -1, including null, since instanceof is false for null.
		return array instanceof byte[] ? 0 		:
		       array instanceof short[] ? 1 	:
		       array instanceof int[] ? 2 		:
		       array instanceof long[] ? 3 		:
		       array instanceof float[] ? 4	:
		 	   array instanceof double[] ? 5	:
		       -1;
	}
	
	/**
	 * Gets a 1 for true, a 0 for false.
	 * 
	 * @param b
	 * @return
	 */
	public static int booleanToInt(boolean b)
	{
		return b ? 1 : 0;
	}
	
	public static int elementSize(int typeFlags)
	{
		return sizeArray[stripFlags(typeFlags)];
	}
	
	public static int lengthOf(Object array)
	{
		// Input that is null or not a primitive array yields 0 rather than an exception.
		return array instanceof byte[] ? ((byte[])array).length 	:
	 		   array instanceof short[] ? ((short[])array).length 	:
	 	       array instanceof int[] ? ((int[])array).length 		:
	 	       array instanceof long[] ? ((long[])array).length 	:
	 	       array instanceof float[] ? ((float[])array).length	:
	 		   array instanceof double[] ? ((double[])array).length	:
	 	       0;
	}
	
	public static boolean hasHighBit(int flags)
	{
		return (flags & 0x80) != 0;
	}
	
	public static float[] parseFloats(String floatString, int size, char delim)
	{
		int n = 0;
		// With size 0 the length is the delimiter count plus one, so "1,2,3" with ',' yields three
		// floats.
		float[] k = new float[size != 0 ? size : (StringUtil.countChar(floatString, delim) + 1)];
		String substring = floatString;
		int counter = 0;
		for (int i = 0; i < k.length; i++)
		{
			// Each pass parses the text before the next delimiter, then drops that text and the
			// delimiter; when no delimiter remains, the rest of the string is the final token.
			counter = substring.indexOf(delim);
			if (counter == -1)
			{
				k[i] = Float.parseFloat(substring.substring(n, substring.length()));
			}
			else
			{
				k[i] = Float.parseFloat(substring.substring(n, counter));
				substring = substring.substring(counter + 1);
			}
		}

		return k;
	}
	
	public static short[] parseShorts(String shortString, int size, char delim)
	{
		int n = 0;
		short[] k = new short[size != 0 ? size : (StringUtil.countChar(shortString, delim) + 1)];
		String substring = shortString;
		int counter = 0;
		for (int i = 0; i < k.length; i++)
		{
			counter = substring.indexOf(delim);
			if (counter == -1)
			{
				k[i] = Short.parseShort(substring.substring(n, substring.length()));
			}
			else
			{
				k[i] = Short.parseShort(substring.substring(n, counter));
				substring = substring.substring(counter + 1);
			}
		}

		return k;
	}

	public static boolean isNonZero(int num){
		return num != 0;
	}
	
	public static Object newArray(int encodedType, int size){
		Object result;
		// Flags are stripped first, so 0x82 allocates int[size]; unknown codes return null.
		encodedType = stripFlags(encodedType);
		switch (encodedType){
		case 0:
			result = new byte[size];
			break;
		case 1:
			result = new short[size];
			break;
		case 2:
			result = new int[size];
			break;
		case 3:
			result = new long[size];
			break;
		case 4:
			result = new float[size];
			break;
		case 5:
			result = new double[size];
			break;
		default:
			result = null;
			
		}
		return result;
	}
}
