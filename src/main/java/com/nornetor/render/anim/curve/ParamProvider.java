package com.nornetor.render.anim.curve;

/**
 * Sets values to other parameter indicies.
 * 
 */
public interface ParamProvider
{
	/**
	 * Set the values from these values.
	 * 
	 * @param paramType message parameter index
	 * @param values the values.
	 * @return True if value set.
	 */
	boolean fillValues(int paramType, float[] values);

	/**
	 * Compute the maximum index allowed for this value.
	 * 
	 * @param max the current maximum index
	 * @return the computed maximum
	 */
	int computeMax(int max);
}
