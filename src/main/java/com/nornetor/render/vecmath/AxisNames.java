package com.nornetor.render.vecmath;

/**
 * Base holding the names of the vector components.
 */
public abstract class AxisNames {
	/**
	 * The lower- and upper-case names of the components.
	 */
	private static final char[] lowerNames=new char[]{'x','y','z'},
		upperNames=new char[]{'X','Y','Z'};
}
