package com.nornetor.sprite.xml;

/**
 * G2D specific utilities for parsing XML attributes into data types.
 */
public class XmlG2DUtil {
	/**
	 * Parses a string like "left,top" into the corresponding G2D packed anchor value.
	 * @param value The string to parse (Like "left,top). 
	 * @return The corresponding packed G2D anchor value.
	 */
	public static int parseAnchor(String value) {
		// <anchor> items are in the form <l_anchor,t_anchor>.  
		// Split this into separate components.
		int	comma		= value.indexOf(',');
		// Without a comma, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException. Spaces are not trimmed, so "left, top" is rejected.
		String	lAnchor		= value.substring(0, comma);
		String	tAnchor		= value.substring(comma + 1);

		// Horizontal values (1, 2, 4) and vertical values (8 to 64) use separate bits, so OR keeps
		// both. For example, "hcenter,vcenter" gives 4|32 = 36.
		int	anchor	= parseAnchorX(lAnchor) |
		parseAnchorY(tAnchor);
		return anchor;
	}

	/**
	 * Parses an anchor string into an anchor value along the horizontal access.
	 * @param value The string to parse (like "hcenter")
	 * @return The integer equivalent value entity.
	 */
	public static int parseAnchorX(String value) {
		int anchor;

		// Matching is exact and case-sensitive.
		if (value.compareTo("left") == 0) {
			anchor = 1;
		} else if (value.compareTo("right") == 0) {
			anchor = 2;
		} else if (value.compareTo("hcenter") == 0) {
			anchor = 4;
		} else {
			throw new IllegalArgumentException("XmlG2DUtil.getAnchorXFromString(): " + value);
		}
		return anchor;
	}

	/**
	 * Parses an anchor string into an anchor value along the vertical access.
	 * @param value The string to parse (like "vcenter")
	 * @return The integer equivalent value entity.
	 */
	public static int parseAnchorY(String value) {
		int anchor;

		if (value.compareTo("top") == 0) {
			anchor = 8;
		} else if (value.compareTo("bottom") == 0) {
			anchor = 16;
		} else if (value.compareTo("vcenter") == 0) {
			anchor = 32;
		} else if (value.compareTo("baseline") == 0) {
			anchor = 64;
		} else {
			throw new IllegalArgumentException("XmlG2DUtil.getAnchorYFromString(): " + value);
		}
		return anchor;
	}

	/**
	 * Parses a generic draw transform into the corresponding G2D integer value.
	 * @param value The transform value to parse.
	 * @return The corresponding G2D integer transform value entity.
	 */
	public final static int parseTransform(String value) {
		// flipX and flipY are aliases with the same values as mirror (4) and mirrorRot180 (6).
		// Names are case-sensitive.
		int result = 0;
		if (value.compareTo("rot90") == 0) {
			result = 1;
		} else if (value.compareTo("rot180") == 0) {
			result = 2;
		} else if (value.compareTo("rot270") == 0) {
			result = 3;
		} else if (value.compareTo("mirror") == 0) {
			result = 4;
		} else if (value.compareTo("mirrorRot90") == 0) {
			result = 5;
		} else if (value.compareTo("mirrorRot180") == 0) {
			result = 6;
		} else if (value.compareTo("mirrorRot270") == 0) {
			result = 7;
		} else if (value.compareTo("flipX") == 0) {
			result = 4;
		} else if (value.compareTo("flipY") == 0) {
			result = 6;
		} else if (value.compareTo("none") == 0) {
			result = 0;
		} else {
			throw new IllegalArgumentException("XmlG2DUtil.getTransformFromString(): " + value);
		}
		return result;
	}
}
