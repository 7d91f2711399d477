/*
 * Implements the inverse trigonometric functions by delegating each directly to java.lang.Math,
 * with results in radians.
 */
package com.nornetor.android.math;

import com.nornetor.math.ArcTrig;

public class TrigMath extends ArcTrig {

	@Override
	public double acos(double x) {
		return Math.acos(x);
	}

	@Override
	public double atan2(double y, double x) {
		return Math.atan2(y, x);
	}

	@Override
	public double asin(double x) {
		return Math.asin(x);
	}

	@Override
	public double atan(double x) {
		return Math.atan(x);
	}

}
