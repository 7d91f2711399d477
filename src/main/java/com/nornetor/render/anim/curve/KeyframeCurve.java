package com.nornetor.render.anim.curve;

import com.nornetor.math.MathUtils;
import com.nornetor.b.r.math.Quaternion;

/**
 * Playbackable spline.
 * 
 */
public class KeyframeCurve extends Curve
{
	/** Scratch values */
	private static final float[] lookupTable	= Quaternion.create();

	/** Size of dimensions in {@link #values} */
	protected int stride;

	/** The animation values */
	private float[] values;

	// ---------------------------------------------------------------
	// Construction
	// ---------------------------------------------------------------

	/**
	 * Construct an empty spline.
	 */
	public KeyframeCurve()
	{
	}

	/**
	 * Construct a spline.
	 * 
	 * @param times the time points
	 * @param vals contains time steps
	 * @param chans number of dimensions per time state
	 * @param start the start value
	 */
	public KeyframeCurve(
				final int[] times,
				final float[] vals,
				final int chans,
				final int start)
	{
		// times must not be empty, since its last entry becomes maxValue.
		final int max	= times.length;

		// The tables must be allocated before copyData fills them.
		initialize(max, chans);
		copyData(times, vals);
		setStartIndex(start);
		setMaxValue(times[max- 1]);
	}

	// ---------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------

	/**
	 * Blend a key with the key stored after it.
	 * 
	 * @param start start Key
	 * @param end end of grouping (may be equal to start)
	 * @param value value between the Key towards end for fraction of between
	 *            bounds
	 * @param data destination of interpolation
	 */
	private void interpolateKeys(
								final int start,
								final int end,
								final float value,
								final float[] data)
	{
		final int oa	= start * stride;
		// ob is the key stored right after start. For example, stride 3 and key 2 give offsets 6
		// and 9.
		final int ob	= oa + stride;

		MathUtils.blendArrays(startIndex, stride, value, values, oa, values, ob, data, 0);
	}

	/**
	 * Sample the curve at a time within the span of the specified key.
	 * 
	 * @param key the key; the value is taken between the key time and the
	 *            next key in this timescale
	 * @param time the time to sample
	 * @param data destination of computed data
	 */
	void sampleAt(
					final int key,
					final float time,
					final float[] data)
	{
		final int ka	= keyTimes[key];
		int kb;
		int nextKey;

		// The last key has no successor, so the span is zero and the key is copied as is.
		if (key == lastKey)
		{
			// cannot play back this timescale any further
			kb		= ka;
			nextKey	= key;
		}
		else
		{
			// find the key after this one
			nextKey	= nextKey(key);
			kb		= keyTimes[nextKey];
		}

		final int span	 = kb - ka;

		// A zero span also occurs when two keys share a time.
		if (span == 0)
		{
			readKey(nextKey, data);
		}
		else
		{
			// confine time to within key's span
			final float fraction	= time < ka ? 0 : (time - ka) / span;

			interpolateKeys(key, nextKey, fraction, data);
		}
	}

	/**
	 * Read a single key from the spline.
	 * 
	 * @param index the index to read
	 * @param values the destination of target field
	 */
	public void readKey(int index, float[] values)
	{
		// Copies stride floats starting at index * stride.
		index	*= stride;
		System.arraycopy(this.values, index, values, 0, stride);
	}

	/**
	 * Set the specified times into the table; copies data.
	 * 
	 * @param times table of times
	 * @param data the data
	 */
	public void copyData(final int[] times, final float[] data)
	{
		// Copies exactly the table lengths, so both source arrays must be at least that long.
		System.arraycopy(times, 0, keyTimes, 0, keyTimes.length);
		System.arraycopy(data, 0, values, 0, values.length);
	}

	/**
	 * Create the tables for the time and value keys.
	 * 
	 * @param keyCount the number of parts
	 * @param dataPer the number of floats per part
	 */
	public void initialize(final int keyCount, final int dataPer)
	{
		initKeys(keyCount);
		this.stride		= dataPer;
		this.values		= new float[this.stride * keyCount];
	}
}
