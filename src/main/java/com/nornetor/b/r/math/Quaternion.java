/*
 * Static helpers on quaternions held in float arrays as x, y, z, w, with w at index 3. They build
 * quaternions from axis-angle, multiply, normalise, convert back to axis-angle and spherically
 * interpolate. toAxisAngle normalises first only when w exceeds 1, and normalize measures through
 * lengthOf and magnitudeOf. Angles are in radians, as Math.sin and Math.cos take them.
 */
package com.nornetor.b.r.math;

import com.nornetor.math.MathUtils;

public class Quaternion extends QuaternionBase {
	public static final float[] IDENTITY = {0, 0, 0, 1};

	public static float magnitudeOf(float x, float y, float z, float w)
	{
		float sq = x*x+y*y+z*z+w*w;
		// An exact unit squared sum skips the square root.
		return(sq != 1 ? (float)Math.sqrt(sq) : 1);
	}
	
	public static void setIdentity(float[] q)
	{
		q[0] = 0;
		q[1] = 0;
		q[2] = 0;
		q[3] = 1;
	}

	/**
	 * The axis is used as given, so it must be unit length for a unit result. Angle pi about (0,
	 * 0, 1) gives (0, 0, 1, cos(pi/2)), about 0 in w.
	 */
	public static void setAxisAngle(float[] q, float angle, float x, float y, float z)
	{
		final float a2 = angle/2.0f;
		final float s  = (float) Math.sin(a2);
		q[0] = x*s;
		q[1] = y*s;
		q[2] = z*s;
		q[3] = (float) Math.cos(a2);
	}

	//  @function
	//
	// Description: Interpolate between two quaternions (spherical coefficients)
	//
	//   dst - array receiving the result at dstIdx (o)
	//   k   - amount to interpolate
	//   src1 - source quaternion
	//   src2 - destination quaternion

	public static void slerpInto(float []dst, int dstIdx, float src1x, float src1y, float src1z, float src1w, float src2x, float src2y, float src2z, float src2w, float k)
	{
		float ab, dot, tmp;

		// get cosine of angle between quaternions
		dot = src1w*src2w +
		src1x*src2x + src1y*src2y + src1z*src2z;

		// flip sign of quaternion to get smallest angle
		if (dot < 0.0f) {
			src1w = -src1w;
			src1x = -src1x;
			src1y = -src1y;
			src1z = -src1z;
			dot=-dot;
		}

		// For identical orientations src1 is copied directly, which keeps dot out of acos where
		// rounding could push it past 1.
		if(Math.abs(dot) >= 1.0f) {
			dst[dstIdx + 3] = src1w;
			dst[dstIdx + 0] = src1x;
			dst[dstIdx + 1] = src1y;
			dst[dstIdx + 2] = src1z;
		}
		else {
			ab = (float) MathUtils.acos((double)dot);
			tmp = (float)Math.sqrt(1.0 - dot*dot);

			// The sine of the angle is near zero here, so instead of dividing by it a plain
			// midpoint is written, whatever k is.
			if(Math.abs(tmp) < 0.001) {
				dst[dstIdx + 3] = src1w*0.5f + src2w*0.5f;
				dst[dstIdx + 0] = src1x*0.5f + src2x*0.5f;
				dst[dstIdx + 1] = src1y*0.5f + src2y*0.5f;
				dst[dstIdx + 2] = src1z*0.5f + src2z*0.5f;
			}
			else
			{
				float a,b;
				// With k 0, a is 1 and b is 0, giving src1; with k 1, a is 0 and b is 1, giving
				// src2.
				a = (float)( Math.sin(((1.0f-k)*ab))/tmp);
				b = (float)( Math.sin(k*ab)/tmp );

				dst[dstIdx + 3] = (src1w*a + src2w*b);
				dst[dstIdx + 0] = (src1x*a + src2x*b);
				dst[dstIdx + 1] = (src1y*a + src2y*b);
				dst[dstIdx + 2] = (src1z*a + src2z*b);
			}
		}

	}

	public static void toAxisAngle(float[] q, float[] a)
	{
		// Writes the angle to a[0] and the axis to a[1..3].
		if(q[3] > 1) normalize(q);
		a[0] = (float) (2.0 * MathUtils.acos( q[3] ) );
		float temp = (float) Math.sqrt(1.0f - q[3]*q[3]);

		// When sin(angle/2) is below 0.001 the axis is undefined, so (1, 0, 0) is used.
		if(temp < .001) {
			a[1] = 1;
			a[2] = 0;
			a[3] = 0;
		}
		else {
			a[1] = q[0] / temp;
			a[2] = q[1] / temp;
			a[3] = q[2] / temp;
		}
	}

	public static void multiply(float[] dst, float []lhs, float[]rhs)
	{
		float ls, li, lj, lk;
		float rs, ri, rj, rk;
		ls = lhs[3];
		li = lhs[0];
		lj = lhs[1];
		lk = lhs[2];
		rs = rhs[3];
		ri = rhs[0];
		rj = rhs[1];
		rk = rhs[2];

		dst[0] = li*rs + lj*rk - lk*rj + ls*ri;
		dst[1] = -li*rk + lj*rs + lk*ri + ls*rj;
		dst[2] = li*rj - lj*ri + lk*rs + ls*rk;
		dst[3] = -li*ri - lj*rj - lk*rk + ls*rs;
	}

public static float[] create() {
	return new float[4];
}
public static float lengthOf(float[] q) {
	return magnitudeOf(q[0], q[1], q[2], q[3]);
}
public static void normalize(float[] q) {
	float mag = lengthOf(q);
	// q must be non-zero; a zero magnitude would make d infinite.
	if(mag != 1f) {
		float d = 1.0f/mag;
		q[0] *= d;
		q[1] *= d;
		q[2] *= d;
		q[3] *= d;
	}
}
}
