package com.nornetor.engine.math.anim;

/**
 * Motion that slows at an even rate: a start speed, the deceleration that stops it, and the
 * distance covered.
 */
public final class Easing
{
	private Easing()
	{
	}
	
	/**
	 * The even deceleration that takes a speed from to the speed to within duration seconds. From
	 * 10pi per second to 0 in 0.6 s it is about 52.4 per second squared.
	 */
	public static float smoothStep(float from, float to, float duration)
	{
		return (from - to) / duration;
	}
	
	/**
	 * Distance covered after time seconds, starting at speed and slowing by deceleration, held
	 * once the motion stops.
	 */
	public static float easeOut(float speed, float deceleration, float time)
	{
		if (deceleration > 0f && time > speed / deceleration)
			time = speed / deceleration;
		return speed * time - deceleration * time * time / 2f;
	}
}
