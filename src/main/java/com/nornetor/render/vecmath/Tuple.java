package com.nornetor.render.vecmath;

/**
 * The base form of a vector class.
 * 
 * Some data formats do not expose a class, and mainly
 * use static methods.
 */
public abstract class Tuple extends AxisNames {

	/**
	 * Create a tuple.
	 */
	public Tuple() {
		// Adds no members and only chains to AxisNames.
		super();
	
	}

}
