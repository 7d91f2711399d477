/*
 * Static helpers over primitive and Object arrays: searching, filling, shifting, packing nulls,
 * element-wise arithmetic, and copying between byte[], short[], int[] and float[] arrays.
 * Type-driven copies start at convertTo or cloneArray, which size a destination through ArrayTypes
 * and then call arraycopy. arraycopy reads both type codes and either uses System.arraycopy for
 * matching types or hands the pair to a castCopy overload on the shared INSTANCE. Value
 * conversions go through convert or convertCopy instead, where the caller passes explicit type
 * codes and a NumberConverter, and a two-level switch picks a transcode overload that applies one
 * converter method per element. Range methods take a start and a count, not an end index.
 */
package com.nornetor.array;

import com.nornetor.b.support.ArrayTypes;
import com.nornetor.b.support.NumberConverter;

/**
 * Static utilities for manipulating arrays of primitive types and utilities for
 * managing the reallocation of those arrays.
 */
public class ArrayUtils {
	/**
	 * Shared instance used for the cast copies; may be replaced by a subclass instance.
	 */
	public static ArrayUtils	INSTANCE = new ArrayUtils();
	
	/**
	 * Protected rather than private so a subclass can be created and assigned to INSTANCE, whose
	 * castCopy overloads arraycopy calls for every cross-type copy.
	 */
	protected ArrayUtils() { }

	/**
	 * Grows by half with a floor of 2 for empty or one-slot arrays: 0 or 1 gives 2, 2 gives 3, 10
	 * gives 15, and 7 gives 21 / 2 = 10 because integer division drops the fraction.
	 */
	public static int newCapacity(int oldCapacity) {
		int newCap;
		if (oldCapacity < 2) {
			newCap = 2;
		} else {
			newCap = (oldCapacity * 3) / 2;
		}
		return newCap;
	}

	public static int indexOf(char[] array, char item) {
		return indexOfRange(array, item, 0, array.length);
	}

	/**
	 * Scans len elements starting at from, so the end is from + len and not an index; the first
	 * match wins and -1 means none. A len of 0 or less returns -1 without reading the array, while
	 * indices past the end throw ArrayIndexOutOfBoundsException.
	 */
	public static int indexOfRange(char[] array, char item, int from, int len) {
		for (int i = from, end = len + from; i < end; i++) {
			if (array[i] == item) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOf(int[] array, int item) {
		return indexOfRange(array, item, 0, array.length);
	}

	/**
	 * Int addition wraps on overflow as Java arithmetic does, so a range of large values can yield
	 * a negative sum.
	 */
	public static int sumRange(int array[], int from, int len) {
		int sum = 0;
		for (int i = from, end = from + len; i < end; i++) {
			sum += array[i];
		}
		return sum;
	}

	public static int indexOfRange(int[] array, int item, int from, int len) {
		for (int i = from, end = len + from; i < end; i++) {
			if (array[i] == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Relies on the == comparison in indexOfRange, which matches null slots without calling
	 * equals.
	 */
	public static int indexOfNull(Object[] array) {
		return indexOfRange(array, null, 0, array.length);
	}

	/**
	 * Fills each null slot at or after "from" with the next not null object
	 * that follows it, clearing the slot it was taken from.
	 * Returns the number of null slots that were filled.
	 */
	public static int compact(Object[] array, int from) {
		int len = array.length;
		int nNotNull = 0;
		int nextNotNull = from;
		// The loop also ends once nextNotNull reaches the end, since no later non-null element is
		// then left to pull back.
		for (int i = from; i < len && nextNotNull < len; i++) {
			if (array[i] == null) {
				// This array member is null ...
				int j = (nNotNull == 0) ? (i + 1) : nextNotNull;
				while (j < len) {
					// ... so find the next array member that isn't null ...
					if (array[j] == null) {
						j++;
						continue;
					}
					// ... and use that member as this member.
					array[i] = array[j];
					nextNotNull = j + 1;
					// Clear the moved-from slot so it isn't used twice.
					array[j] = null;
					break;
				}
				// The search ran off the end, so nextNotNull becomes len and the outer loop stops.
				if (j >= len) {
					nextNotNull = j;
				}
				// The slot stays null when no follower was found, so only actual moves are
				// counted.
				if (array[i] != null) {
					nNotNull++;
				}
			}
		}
		return nNotNull;
	}

	public static int countNonNull(Object[] array, int from, int len) {
		int nNotNull = 0;
		for (int i = from, end = len + from; i < end; i++) {
			if (array[i] != null) {
				nNotNull++;
			}
		}
		return nNotNull;
	}

	public static int indexOf(Object[] array, Object item) {
		return indexOfRange(array, item, 0, array.length);
	}

	/**
	 * Compares with ==, so an equal but distinct object is not found; indexOfEquals matches by
	 * equals instead.
	 */
	public static int indexOfRange(Object[] array, Object item, int from, int len) {
		for (int i = from, end = len + from; i < end; i++) {
			if (array[i] == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The copy has the source's type code and length, so convertTo keeps it and arraycopy takes
	 * its same-type path through System.arraycopy.
	 */
	public static Object cloneArray(Object array) {
		if (array == null) {
			return null;
		}
		int len = ArrayTypes.lengthOf(array);
		Object destArray = ArrayTypes.newArray(ArrayTypes.typeCodeOf(array), len);
		return convertTo(array, destArray);
	}

	/**
	 * Builds an array of newType with the same element count, then convertTo keeps it because the
	 * lengths match and arraycopy casts each element into it; an int[] {300} with type code 0
	 * becomes a byte[] {44}.
	 */
	public static Object resize(Object array, int newType) {
		if (array == null) {
			return null;
		}
		return convertTo(array, ArrayTypes.newArray(newType, ArrayTypes.lengthOf(array)));
	}

	/**
	 * Type codes: 0 byte[], 1 short[], 2 int[], 4 float[], 66 int[] holding fixed-point values.
	 */
	public static Object convert(Object src, int srcOff, int srcType, Object dest, int destOff, int destType, int len, NumberConverter converter) {
		// Pairs not listed in the nested switches, such as a type 66 source into a byte[] (0),
		// copy nothing and return dest as passed. Each case casts src and dest to the arrays its
		// codes name, so a code that does not match the actual array throws ClassCastException.
		switch (srcType) {
			case 0:
				switch (destType) {
					case 0:
						transcode((byte[])src, srcOff, (byte[])dest, destOff, len, converter);
						break;
					case 1:
						transcode((byte[])src, srcOff, (short[])dest, destOff, len, converter);
						break;
					case 2:
						transcode((byte[])src, srcOff, (int[])dest, destOff, len, converter);
						break;
					case 4:
						transcode((byte[])src, srcOff, (float[])dest, destOff, len, converter);
						break;
					case 66:
						transcode2((byte[])src, srcOff, (int[])dest, destOff, len, converter);
						break;
				}
				break;
			case 1:
				switch (destType) {
					case 0:
						transcode((short[])src, srcOff, (byte[])dest, destOff, len, converter);
						break;
					case 1:
						transcode((short[])src, srcOff, (short[])dest, destOff, len, converter);
						break;
					case 2:
						transcode((short[])src, srcOff, (int[])dest, destOff, len, converter);
						break;
					case 4:
						transcode((short[])src, srcOff, (float[])dest, destOff, len, converter);
						break;
					case 66:
						transcode2((short[])src, srcOff, (int[])dest, destOff, len, converter);
						break;
				}
				break;
			case 2:
				switch (destType) {
					case 0:
						transcode((int[])src, srcOff, (byte[])dest, destOff, len, converter);
						break;
					case 1:
						transcode((int[])src, srcOff, (short[])dest, destOff, len, converter);
						break;
					case 2:
						transcode((int[])src, srcOff, (int[])dest, destOff, len, converter);
						break;
					case 4:
						transcode((int[])src, srcOff, (float[])dest, destOff, len, converter);
						break;
					case 66:
						transcode2((int[])src, srcOff, (int[])dest, destOff, len, converter);
						break;
				}
				break;
			case 4:
				switch (destType) {
					case 0:
						transcode((float[])src, srcOff, (byte[])dest, destOff, len, converter);
						break;
					case 1:
						transcode((float[])src, srcOff, (short[])dest, destOff, len, converter);
						break;
					case 2:
						transcode((float[])src, srcOff, (int[])dest, destOff, len, converter);
						break;
					case 4:
						transcode((float[])src, srcOff, (float[])dest, destOff, len, converter);
						break;
					case 66:
						transcode2((float[])src, srcOff, (int[])dest, destOff, len, converter);
						break;
				}
				break;
			case 66:
				switch (destType) {
					case 2:
						transcode3((int[])src, srcOff, (int[])dest, destOff, len, converter);
						break;
					case 4:
						transcode2((int[])src, srcOff, (float[])dest, destOff, len, converter);
						break;
					case 66:
						transcode4((int[])src, srcOff, (int[])dest, destOff, len, converter);
						break;
				}
				break;
		}
		return dest;
	}

	/**
	 * Copies between arrays of the type codes 0, 1, 2 and 4, casting each element.
	 */
	@SuppressWarnings("cast")
	public static Object arraycopy(Object src, int srcOff, Object dest, int destOff, int len) {
		// Type codes are read from the arrays themselves here, whereas convert acts on the codes
		// its caller passes.
		int srcType = ArrayTypes.typeCodeOf(src);
		int destType = ArrayTypes.typeCodeOf(dest);
		switch (srcType) {
			case 0:
				switch (destType) {
					case 0:
						// Same-type pairs use System.arraycopy; every cross-type pair goes through
						// INSTANCE so that a replacement instance can change how values are cast.
						System.arraycopy((byte[])src, srcOff, (byte[])dest, destOff, len);
						break;
					case 1:
						INSTANCE.castCopy((byte[])src, srcOff, (short[])dest, destOff, len);
						break;
					case 2:
						INSTANCE.castCopy((byte[])src, srcOff, (int[])dest, destOff, len);
						break;
					case 4:
						INSTANCE.castCopy((byte[])src, srcOff, (float[])dest, destOff, len);
						break;
				}
				break;
			case 1:
				switch (destType) {
					case 0:
						INSTANCE.castCopy((short[])src, srcOff, (byte[])dest, destOff, len);
						break;
					case 1:
						System.arraycopy((short[])src, srcOff, (short[])dest, destOff, len);
						break;
					case 2:
						INSTANCE.castCopy((short[])src, srcOff, (int[])dest, destOff, len);
						break;
					case 4:
						INSTANCE.castCopy((short[])src, srcOff, (float[])dest, destOff, len);
						break;
				}
				break;
			case 2:
				switch (destType) {
					case 0:
						INSTANCE.castCopy((int[])src, srcOff, (byte[])dest, destOff, len);
						break;
					case 1:
						INSTANCE.castCopy((int[])src, srcOff, (short[])dest, destOff, len);
						break;
					case 2:
						System.arraycopy((int[])src, srcOff, (int[])dest, destOff, len);
						break;
					case 4:
						INSTANCE.castCopy((int[])src, srcOff, (float[])dest, destOff, len);
						break;
				}
				break;
			case 4:
				switch (destType) {
					case 0:
						INSTANCE.castCopy((float[])src, srcOff, (byte[])dest, destOff, len);
						break;
					case 1:
						INSTANCE.castCopy((float[])src, srcOff, (short[])dest, destOff, len);
						break;
					case 2:
						INSTANCE.castCopy((float[])src, srcOff, (int[])dest, destOff, len);
						break;
					case 4:
						System.arraycopy((float[])src, srcOff, (float[])dest, destOff, len);
						break;
				}
				break;
		}
		return dest;
	}
	
	/**
	 * Converts the whole of src into dest; a null dest is replaced by a new
	 * array of destType.
	 */
	public static Object convertCopy(Object src, int srcType, Object dest, int destType, NumberConverter converter) {
		if (src == null) {
			return null;
		}
		int len = ArrayTypes.lengthOf(src);
		// A passed dest is used as is even when its length differs from src, so it must hold at
		// least len elements from index 0.
		if (dest == null) {
			dest = ArrayTypes.newArray(destType, len);
		}
		return convert(src, 0, srcType, dest, 0, destType, len, converter);
	}

	public static Object convertTo(Object src, Object dest ) {
		if (src == null) {
			return null;
		}
		int len = ArrayTypes.lengthOf(src);
		// A dest of the wrong length is replaced rather than partly filled, and the replacement
		// takes src's type code, not dest's; a dest of matching length but another type is kept
		// and receives cast values.
		if (dest == null || ArrayTypes.lengthOf(dest) != len) {
			dest = ArrayTypes.newArray(ArrayTypes.typeCodeOf(src), len);
		}
		return arraycopy(src, 0, dest, 0, len);
	}

	public static void fill(byte[] array, byte item, int start, int len) {
		for (int i = start, end = len + start; i < end; i++) {
			array[i] = item;
		}
	}

	/**
	 * Shifts the predecessorCount elements from toIndex one slot right, moving from the back so
	 * each value is copied before it is overwritten, then stores item. For [a, b, c, _] with
	 * toIndex 1 and count 2: slot 3 gets c, slot 2 gets b, slot 1 gets item, giving [a, item, b,
	 * c]; the array needs a slot at toIndex + predecessorCount.
	 */
	public static void insert(byte[] array, int toIndex, int predecessorCount, byte item) {
		for (int i = toIndex + predecessorCount; i > toIndex; i--) {
			array[i] = array[i - 1];
		}
		array[toIndex] = item;
	}

	/**
	 * Writes nTiles whole copies of tiledArray back to back from start: a 3-element tile with
	 * start 2 and nTiles 2 is copied to 2 and 5, ending before 8. An empty tile makes end equal
	 * start, so the loop never runs.
	 */
	public static void tile(byte[] dest, byte[] tiledArray, int start, int nTiles) {
		int tileLen = tiledArray.length;
		for (int end = start+nTiles * tileLen, j = start; j < end; j += tileLen) {
			System.arraycopy(tiledArray, 0, dest, j, tileLen);
		}
	}

	/**
	 * Each transcode overload walks srcOff and destOff together as cursors over len elements and
	 * passes each value to the converter method named for the destination type; the caller's
	 * offsets are unaffected because ints are passed by value.
	 */
	public static void transcode(byte[] src, int srcOff, byte[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toByte(src[srcOff]);
		}
	}

	public static void transcode(byte[] src, int srcOff, float[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toFloat(src[srcOff]);
		}
	}

	public static void transcode(byte[] src, int srcOff, int[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toInt(src[srcOff]);
		}
	}

	public static void transcode(byte[] src, int srcOff, short[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toShort(src[srcOff]);
		}
	}

	/**
	 * Reuses dest only when its length matches exactly, so callers must use the returned array
	 * rather than the one they passed; a null src returns null even when dest was given.
	 */
	public static byte[] copyOf(byte[] src, byte[] dest) {
		if (src == null) {
			return null;
		}
		int len = src.length;
		if (dest == null || dest.length != len) {
			dest = new byte[len];
		}
		System.arraycopy(src, 0, dest, 0, len);
		return dest;
	}

	public static void fill(float[] array, float item, int start, int len) {
		for (int i = start, end = len + start; i < end; i++) {
			array[i] = item;
		}
	}

	public static float[] copyOf(float[] src, float[] dest) {
		if (src == null) {
			return null;
		}
		int len = src.length;
		if (dest == null || dest.length != len) {
			dest = new float[len];
		}
		System.arraycopy((float[])src, 0, dest, 0, len);
		return dest;
	}

	/**
	 * Both arrays are read with the same index, so the addend's range is aligned with the
	 * operand's range rather than read from its own start.
	 */
	public static void addInPlace(float[] operand, float[] addend, int from, int len) {
		for (int i = from, end = from + len; i < end; i++) {
			operand[i] += addend[i];
		}
	}

	public static void negateRange(float[] array, int from, int len) {
		for(int i = from, end = from + len; i < end; i++) {
			array[i] = - array[i];		
		}
	}

	public static void transcode(float[] src, int srcOff, byte[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toByte(src[srcOff]);
		}
	}

	public static void transcode(float[] src, int srcOff, float[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toFloat(src[srcOff]);
		}
	}

	public static void transcode(float[] src, int srcOff, int[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toInt(src[srcOff]);
		}
	}

	public static void transcode(float[] src, int srcOff, short[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toShort(src[srcOff]);
		}
	}

	/**
	 * Every element must be an Integer: another type throws ClassCastException and a null element
	 * throws NullPointerException at intValue.
	 */
	public static int[] toIntArray(ObjectArray list) {
		int len2 = list.getSize();
		int[] arrayOfInt = new int[len2];
		for (int k = 0; k < arrayOfInt.length; k++) {
			arrayOfInt[k] = ((Integer)list.get(k)).intValue();
		}
		return arrayOfInt;
	}

	/**
	 * Replaces every matching element in the range, not just the first.
	 */
	public static void replace(int[] array, int oldItem, int newItem, int from, int len) {
		for (int i = from, end = from + len; i < end; i++) {
			if (oldItem == array[i]) {
				array[i] = newItem;
			}
		}
	}

	public static void transcode(int[] src, int srcOff, byte[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toByte(src[srcOff]);
		}
	}

	public static void transcode(int[] src, int srcOff, float[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toFloat(src[srcOff]);
		}
	}

	public static void transcode(int[] src, int srcOff, int[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toInt(src[srcOff]);
		}
	}

	public static void transcode(int[] src, int srcOff, short[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toShort(src[srcOff]);
		}
	}

	/**
	 * Copies only the shared prefix, min(src.length, dest.length); dest must not be null, and a
	 * null src returns dest unchanged.
	 */
	public static int[] copyInto(int[] src, int[] dest) {
		if (src != null) {
			System.arraycopy(src, 0, dest, 0, Math.min(src.length, dest.length));
		}
		return dest;
	}

	public static void addInPlace(int[] operand, int[] addend, int from, int len) {
		for (int i = from, end = from + len; i < end; i++) {
			operand[i] += addend[i];
		}
	}

	public static void transcode(short[] src, int srcOff, byte[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toByte(src[srcOff]);
		}
	}

	public static void transcode(short[] src, int srcOff, float[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toFloat(src[srcOff]);
		}
	}

	public static void transcode(short[] src, int srcOff, int[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toInt(src[srcOff]);
		}
	}

	public static void transcode(short[] src, int srcOff, short[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toShort(src[srcOff]);
		}
	}

	public static void fill(short[] array, short item, int start, int len) {
		for (int i = start, end = start + len; i < end; i++) {
			array[i] = item;
		}
	}

	public static short[] copyOf(short[] src, short[] dest) {
		if (src == null) {
			return null;
		}
		int len = src.length;
		if (dest == null || dest.length != len) {
			dest = new short[len];
		}
		System.arraycopy((short[])src, 0, dest, 0, len);
		return dest;
	}

	public static Object[] copyInto(Object[] src, Object[] dest) {
		if (src != null) {
			copyRange(src, 0, dest, 0, Math.min(src.length, dest.length));
		}
		return dest;
	}

	/**
	 * System.arraycopy throws on a negative count, so the count > 0 guard makes a zero or negative
	 * count a no-op.
	 */
	public static Object[] copyRange(Object[] src, int srcStart, Object[] dest, int destStart, int count) {
		if (count > 0) {
			System.arraycopy(src, srcStart, dest, destStart, count);
		}
		return dest;
	}

	public static int lastIndexOfEquals(Object[] array, Object item) {
		return indexOfEquals(array, item, 0, array.length);
	}

	/**
	 * Calls item.equals on each element, so item must not be null, while null elements simply fail
	 * to match.
	 */
	public static int indexOfEquals(Object[] array, Object item, int from, int len) {
		for (int i = from, end = len + from; i < end; i++) {
			if (item.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Packs the non-null objects of src's range into dest in order and returns how many were
	 * written; dest needs room for that count, not for len. For src [a, null, b] with len 3 it
	 * writes a and b and returns 2.
	 */
	public static int copyNonNull(Object[] dest, int destStart, Object[] src, int srcStart, int len) {
		int destInc = 0;
		for (int i = 0; i < len; i++) {
			Object object = src[(srcStart + i)];
			if (object != null) {
				dest[(destStart + destInc)] = object;
				destInc++;
			}
		}
		return destInc;
	}

	/**
	 * Moves one element and shifts the ones between to close the gap; System.arraycopy handles the
	 * overlapping ranges. For [a, b, c, d] from 0 to 2: b and c shift left giving [b, c, c, d],
	 * then slot 2 gets a, giving [b, c, a, d]. Equal indices copy zero elements.
	 */
	public static void moveItem(Object[] array, int fromIndex, int toIndex) {
		Object item = array[fromIndex];
		if (fromIndex < toIndex) {
			System.arraycopy(array, fromIndex + 1, array, fromIndex, toIndex - fromIndex);
		} else {
			System.arraycopy(array, toIndex, array, toIndex + 1, fromIndex - toIndex);
		}
		array[toIndex] = item;
	}

	/**
	 * The transcode2 overloads write or read type 66 values: toFixed when filling an int[] of type
	 * 66, fixedToFloat when reading one into a float[].
	 */
	public static void transcode2(byte[] src, int srcOff, int[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toFixed(src[srcOff]);
		}
	}

	public static void multiplyRange(float[] array, float factor, int from, int len) {
		for (int i = from, end = len + from; i < end; i++) {
			array[i] *= factor;
		}
	}

	/**
	 * Only the shared prefix is compared, so arrays of different length whose prefix agrees return
	 * -1. With float ==, NaN differs from itself and always counts as a mismatch, while 0.0f and
	 * -0.0f match.
	 */
	public static int mismatchIndex(float[] array1, float[] array2) {
		int minLen = Math.min(array1.length, array2.length);
		for (int i = 0; i < minLen; i++) {
			if (array1[i] != array2[i]) {
				return i;
			}
		}
		return -1;
	}

	public static void transcode2(float[] src, int srcOff, int[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toFixed(src[srcOff]);
		}
	}

	public static void transcode2(int[] src, int srcOff, float[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.fixedToFloat(src[srcOff]);
		}
	}

	public static void insert(int[] array, int toIndex, int predecessorCount, int item) {
		for (int i = toIndex + predecessorCount; i > toIndex; i--) {
			array[i] = array[i - 1];		
		}
		array[toIndex] = item;
	}

	public static void transcode2(int[] src, int srcOff, int[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toFixed(src[srcOff]);
		}
	}

	public static int[] copyOf(int[] src, int[] dest) {
		if (src == null) {
			return null;
		}
		int len = src.length;
		if (dest == null || dest.length != len) {
			dest = new int[len];
		}
		System.arraycopy((int[])src, 0, dest, 0, len);
		return dest;
	}

	public static void transcode2(short[] src, int srcOff, int[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.toFixed(src[srcOff]);
		}
	}

	public static void fill(Object[] array, Object item, int start, int len) {
		for (int i = start, end = len + start; i < end; i++) {
			array[i] = item;
		}
	}

	public static void fill(int[] array, int item, int start, int len) {
		for (int i = start, end = len + start; i < end; i++) {
			array[i] = item;		
		}
	}

	/**
	 * Used by convert for a type 66 source into a plain int[] (type 2).
	 */
	public static void transcode3(int[] src, int srcOff, int[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.shiftFixedToInt(src[srcOff]);
		}
	}

	/**
	 * Two nulls are equal and exactly one null is unequal; otherwise lengths must match and
	 * elements are compared with ==.
	 */
	public static boolean equalsArray(int[] a, int[] b) {
		if (a == null) {
			return (b == null);
		} else if (b == null) {
			return (a == null);
		}
		int len = a.length;
		if (len != b.length) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * >>= keeps the sign, so -8 shifted by 1 becomes -4; Java uses only the low five bits of n, so
	 * n of 32 leaves each value unchanged.
	 */
	public static void shiftRightInPlace(int[] src, int n, int from, int len) {
		for(int i = from, end = from + len; i < end; i++) {
			src[i] >>= n;
		}
	}

	/**
	 * Used by convert when both source and destination are type 66.
	 */
	public static void transcode4(int[] src, int srcOff, int[] dest, int destOff, int len, NumberConverter converter) {
		for (int srcEnd = srcOff + len; srcOff < srcEnd; srcOff ++, destOff ++) {
			dest[destOff] = converter.asInt(src[srcOff]);
		}
	}

	/**
	 * The castCopy overloads are instance methods so that arraycopy's calls through INSTANCE can
	 * be overridden; widening from byte or short into int or float is exact.
	 */
	public void castCopy(byte[] src, int srcOff, float[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = src[srcOff];
	}

	public void castCopy(byte[] src, int srcOff, int[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = src[srcOff];
	}

	public void castCopy(byte[] src, int srcOff, short[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = src[srcOff];
	}

	/**
	 * Java narrows float to byte by first converting to int, truncating toward zero with NaN as 0,
	 * then keeping the low 8 bits: 300.7f becomes 300, then 44.
	 */
	public void castCopy(float[] src, int srcOff, byte[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = (byte)src[srcOff];
	}

	/**
	 * The cast truncates toward zero and saturates: -2.9f gives -2, 3e10f gives Integer.MAX_VALUE,
	 * NaN gives 0.
	 */
	public void castCopy(float[] src, int srcOff, int[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = (int) src[srcOff];
	}

	public void castCopy(float[] src, int srcOff, short[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = (short)src[srcOff];
	}

	/**
	 * Keeps the low 8 bits, so 300 becomes 44 and 200 becomes -56.
	 */
	public void castCopy(int[] src, int srcOff, byte[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = (byte) src[srcOff];
	}

	/**
	 * Widening int to float rounds above 2^24: 16777217 becomes 16777216.0f.
	 */
	public void castCopy(int[] src, int srcOff, float[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = src[srcOff];
	}

	public void castCopy(int[] src, int srcOff, short[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = (short) src[srcOff];
	}

	/**
	 * Keeps the low 8 bits of each short, so 384 becomes -128.
	 */
	public void castCopy(short[] src, int srcOff, byte[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = (byte)src[srcOff];
	}

	public void castCopy(short[] src, int srcOff, float[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = src[srcOff];
	}

	public void castCopy(short[] src, int srcOff, int[] dest, int destOff, int len) {
		for (int end = srcOff + len; srcOff < end; srcOff++, destOff++) 
			dest[destOff] = src[srcOff];
	}
}
