package com.nornetor.render.anim.curve;

import com.nornetor.render.anim.ColorUtil;
import com.nornetor.b.r.transform.Transform;

/**
 * Static object director.
 * 
 */
public class CurveFactory
{
	/**
	 * Curving function.
	 * 
	 * @param x seed value
	 * @return curved value
	 */
	public static float quarterSine(float x)
	{
		// 1.5707964 is pi/2 as a float, so 0 maps to 0, 1 maps to 1, and 0.5 maps to about 0.707.
		return (float)Math.sin(1.5707964F * x);
	}

	/**
	 * Get the lowest of all entities.
	 * 
	 * @param pool array of entities
	 * @param index current index
	 * @return lowest max index
	 */
	public static int minOf(final ParamProvider[] pool, final int index)
	{
		// Starting at 0 caps the result at 0, and null entries are ignored. Results 5 and -3 give
		// -3; all-positive results give 0.
		int min	= 0;

		for (ParamProvider pp : pool)
		{
			int max	= pp != null ? pp.computeMax(index) : min;
			if (max < min)
			{
				min	= max;
			}
		}
		return min;
	}

	/**
	 * Make an animation handler of the specified type.
	 * 
	 * @param type the output channel
	 * @return animator
	 */
	public static CurveSampler createCurve(int type)
	{
		CurveSampler curve;

		// Channel 10 gets the plain sampler, which records only a segment that ValueCache passes
		// on. Every other channel needs a KeyframeCurve source.
		switch (type)
		{
			case 10 :
				curve	= new CurveSampler();
				break;
			default :
				curve	= new MultiChannelSampler();
		}
		curve.setChannel(type);
		return curve;
	}

	// --------------------------------------------------------------
	// Curve Building
	// --------------------------------------------------------------

	/**
	 * Make a curve pair of the same location.
	 * 
	 * @param adjust the aspect of value or location change
	 * @param color color
	 * @param format format of the color
	 * @param duration animation duration
	 * @return constructed curve
	 */
	public static KeyframeCurve makePairCurve(
										final int adjust,
										final int color,
										final int format,
										final int duration)
	{
		// Both keys hold the same color, with type 5 and mode 2.
		return makeCurveWithSteps(adjust, color, color, format, duration, 5, 2);
	}

	/**
	 * Make a curve firing from one color to another.
	 * 
	 * @param adjust an effect of the curve
	 * @param from the origin
	 * @param to the destination
	 * @param format the color format
	 * @param duration the animation duration
	 * @param type the spline marker type
	 * @param mode the playback mode
	 * @return curve
	 */
	public static KeyframeCurve makeCurveWithSteps(
											final int adjust,
											final int from,
											final int to,
											final int format,
											final int duration,
											final int type,
											final int mode)
	{
		final int chans		= ColorUtil.bytesPerPixel(format);
		// Two keys of chans floats each, with the "from" color at 0 and the "to" color at chans.
		// For example, 4 channels give 8 floats with "to" starting at 4.
		float[] data		= new float[chans * 2];

		ColorUtil.colorToFloats(from, format, data, 0);
		ColorUtil.colorToFloats(to, format, data, chans);

		// keys[0] stays 0, so the curve spans 0 to duration, and the constructor sets maxValue to
		// duration.
		final int[] keys	= new int[2];

		keys[1]	= duration;
		final KeyframeCurve curve	= newCurve(
													keys,
													data,
													chans,
													type,
													adjust);
		curve.setMode(mode);
		return curve;
	}

	/**
	 * Make a single value curve.
	 * 
	 * @param aspect the aspect to affect
	 * @param color the color to use
	 * @param format the color format
	 * @return constructed curve
	 */
	public static KeyframeCurve makeSingleCurve(
										final int aspect,
										final int color,
										final int format)
	{
		final int chans		= ColorUtil.bytesPerPixel(format);
		float[] data		= new float[chans];

		ColorUtil.colorToFloats(color, format, data, 0);

		// A single key at time 0, played in mode 1.
		KeyframeCurve curve	= newCurve(new int[1], data, chans, 5, aspect);
		curve.setMode(1);
		return curve;
	}

	/**
	 * Make a new curve.
	 * 
	 * @param keys the key indices
	 * @param data the key values
	 * @param chans number of channels per key time
	 * @param type the curve type
	 * @param aspect the play back aspect of this curve
	 * @return the new curve
	 */
	public static KeyframeCurve newCurve(
									final int[] keys,
									final float[] data,
									final int chans,
									final int type,
									final int aspect)
	{
		// type becomes the curve's start index through the constructor.
		final KeyframeCurve curve	= new KeyframeCurve(keys, data, chans, type);
		curve.setKind(aspect);
		return curve;
	}

	/**
	 * Apply a parameter set to a transform.
	 * 
	 * @param state the state to apply to
	 * @param param the param to read from
	 * @param values the data to apply
	 * @return true if a valid param
	 */
	public static boolean applyParam(
								final Transform state,
								final int param,
								final Object values)
	{
		boolean value	= true;
		float[] v;

		switch (param)
		{
			// Parameters 12 and 13 read three floats and 14 reads four, all from a float[]. Other
			// parameters return false and leave the state untouched.
			case 12 :
				v	= (float[])values;
				state.setTranslation(v[0], v[1], v[2]);
				break;
			case 13 :
				v	= (float[])values;
				state.scaleBy(v[0], v[1], v[2]);
				break;
			case 14 :
				v	= (float[])values;
				state.setHomogeneous(v[0], v[1], v[2], v[3]);
				break;
			default :
				value	= false;
				break;
		}
		return value;
	}
}
