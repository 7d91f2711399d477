/*
 * Maps x and y values and normalizes them; Graphics implements it against its active rectangle.
 */
package com.nornetor.render.anim;

public interface Interpolator {
	
	float getAlphaOf(float x);
	float getGreenOf(float y);
	float getBlueOf(float x);
	float getRedOf(float y);
	
	float normalizeX(float f);
	float normalizeY(float f);

}
