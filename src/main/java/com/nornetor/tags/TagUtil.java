/*
 * Packs and unpacks 32-bit tags made of four 8-bit characters, highest byte first, and searches
 * arrays and ObjectArrays for the first object with a given tag, skipping nulls and returning -1
 * or null when none is found.
 */
package com.nornetor.tags;

import com.nornetor.array.ObjectArray;

public abstract class TagUtil {

	public static int packWords(int hi, int lo) {
		// lo is not masked, so it must fit in 0..0xFFFF; packWords(1, 2) gives 0x00010002.
		return (hi << 16 | lo);
	}

	public static int lowWord(int i) {
		return (i & 0xFFFF);
	}

	public static int highWord(int i) {
		return (i >>> 16);
	}

	/**
	 * find the object with the given tag in a list
	 */
	public static Tagged findTagInList(ObjectArray v, int tag) {
		int n = indexOfTag(v, tag);
		return n == -1 ? null : (Tagged) v.get(n);
	}
	
	public static Tagged findTag(Tagged[] v, int tag) {
		int i = indexOfTagFrom(v, tag, 0);
		return i == -1 ? null : v[i];
	}
	
	public static int indexOfTagFrom(Tagged[] v, int tag, int i) {
		for (; i < v.length; i++)
			if (v[i] != null && v[i].getTag() == tag)
				return i;
		return -1;
	}

	public static int indexOfTag(ObjectArray v, int tag) {
		int n = v.getSize();
		for (int i = 0; i < n; i++) {
			Tagged o = (Tagged) v.get(i);
			if (o != null && o.getTag() == tag)
				return i;
		}
		return -1;
	}

	public static int[] fillCodes(int tag, int first, int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			ids[i] = packCodeWithIndex(tag, first + i);
		}
		return ids;
	}

	public static int packCodeWithIndex(int tag, int i) {
		// Keeps the tag's first two characters and replaces the last two with a two-digit number.
		return packCharsAndNumber(byteAt(tag, 0), byteAt(tag, 1), i);
	}

	public static int packCharsAndNumber(char c1, char c2, int num) {
		// num must be 0..99: 7 gives '0','7' and 42 gives '4','2'.
		return packFourChars(c1, c2,
				(char) (num / 10 + '0'),
				(char) (num % 10 + '0'));
	
	}
	
	public static int packFourChars(char c1, char c2, char c3, char c4) {
		return c1 << 24 | c2 << 16 | c3 << 8 | c4;
	}
	
	public static char byteAt(int num, int i) {
		return (char) ((num >> ((3 - i) * 8)) & 0xFF);
	}
	
	public static int packString(String s) {
		// Shorter strings are left-padded with spaces, so "ab" packs as "  ab"; only the first
		// four characters are used.
		while (s.length() < 4)
			s = ' ' + s;
		return (s.charAt(0) << 24) | (s.charAt(1) << 16) | (s.charAt(2) << 8) | s.charAt(3);
	}
	
	public static String unpackString(int tag) {
        return new StringBuffer()
        .append((char) ((tag >>> 24) & 255))
        .append((char) ((tag >>> 16) & 255))
        .append((char) ((tag >>> 8) & 255))
        .append((char) (tag & 255))
        .toString();
	}
}
