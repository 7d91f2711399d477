/*
 * Static projectile formulas for a launch under constant gravity g with no drag, with angles in
 * radians. speedForRange and rangeOf invert each other. solveAngles finds the launch angles that
 * reach a target point, and the rest give positions, heights or landing time. No state is kept
 * between calls.
 */
package com.nornetor.b.r.anim;

import com.nornetor.math.MathUtils;
import com.nornetor.render.vecmath.Vec3;

public abstract class Trajectory {
	private static final Vec3 scratchA;
	private static final Vec3 scratchB;
	
	static {
		scratchA = new Vec3();
		scratchB = new Vec3();
	}
/**
 * Inverse of rangeOf: a pi/4, g 10 and x 40 give sqrt(400) = 20.
 */
public static float speedForRange(float a, float x, float g) {
	return (float) Math.sqrt(g * x/Math.sin(2f*a));
}
public static float positionAt(float s, float v, float g, float t) {
	return s + v*t - ((g * t*t)/2);
}
/**
 * Evaluates sx + t*tan(a) - g*t^2/(2*(v*cos a)^2), which is the height at horizontal distance t.
 */
public static float horizontalPositionAt(float sx, float a, float v, float g, float t) {
	float y = (float) (sx + t * Math.tan(a));
	float vx = (float) (v * Math.cos(a));
	return y - g * t * t / (vx * (2 * vx));
}
/**
 * When g*x is positive, the lower angle goes to ret[0] and the higher to ret[1]. Returns false and
 * leaves ret untouched when speed v cannot reach the point.
 */
public static boolean solveAngles(float v, float g, float x, float y, float ret[]) {
	float v2 = v*v;
	float gx = g*x;
	float det = v2*v2 - (gx*x + 2*y*v2)*g;
	if(det < 0f)
		return false;
	det = (float) Math.sqrt(det);
	ret[0] = (float) MathUtils.atan((double) ((v2-det)/gx));
	ret[1] = (float) MathUtils.atan((double) ((v2+det)/gx));
	return true;
}
public static float rangeOf(float a, float g, float v) {
	return ((v*v)/g * (float) Math.sin(2*a));
}
/**
 * Positive root of h + vs*t - g*t^2/2 = 0, the time to fall to h below launch height.
 */
public static float landingTime(float h, float a, float v, float g) {
	float vs = (float) Math.sin(a) * v;
	return (vs + (float) Math.sqrt(vs*vs + 2*g*h))/g;
}
public static float verticalPositionAt(float s, float a, float v, float g, float t) {
	return positionAt(s, (float) Math.sin(a) * v, g, t);
}
}
