package com.nornetor.render.anim.curve;

import com.nornetor.array.ObjectArray;
import com.nornetor.pool.BaseNode;

/**
 * Finds objects between keyframes at a specified index. This base handler
 * records only the segment found.
 * 
 */
public class CurveSampler extends BaseNode
{
	/**
	 * One output flag shared by all samplers. It is read right after findSegment in sample, before
	 * any other sampler runs.
	 */
	private static final boolean[] found	= new boolean[1];

	/** The data to set to the sample buffer */
	protected float[] values;

	/** The mapping curve */
	protected LinearCurve curve;

	/** Where the data is coming from */
	protected Curve source;

	/** The segment to read from */
	protected int segment		= -1;

	/** The aspect of the output */
	protected int channel		= -1;

	/** Last index sampled */
	private int lastInput		= Integer.MIN_VALUE;

	/** Bounding upper value */
	private int upperBound		= Integer.MAX_VALUE;

	/**
	 * Construct a default handler.
	 */
	public CurveSampler()
	{
		super(202);
	}

	/**
	 * Sample all the handlers in the list, finding the lowest result.
	 * 
	 * @param index the current index
	 * @param max the current max
	 * @param list the samplers
	 * @return the lowest of max and all samplers' results
	 */
	public static int clampAll(
								final int index,
								int max,
								final ObjectArray list)
	{
		// The result never rises above max; an empty list returns max unchanged.
		for (int i = 0, listCount = list.getSize(); i < listCount; i++)
		{
			final CurveSampler handler	= (CurveSampler)list.get(i);
			final int mx				= handler.sample(index);

			if (mx < max)
			{
				max	= mx;
			}
		}
		return max;
	}

	/**
	 * Find the segment. Subclasses should compute values at
	 * {@link Curve#keyTimes}[{@link #segment}]
	 * 
	 * @param time the time to evaluate
	 */
	protected void findSegment(float time)
	{
		// The segment becomes -1 when no key is found.
		this.segment	= source.findKeyIndex(time, found);
	}

	/**
	 * Set this sampler's animation mapping.
	 * 
	 * @param mapping the mapping to use (null for none)
	 */
	public void setCurve(final LinearCurve mapping)
	{
		this.curve	= mapping;
	}

	/**
	 * Set the curve to read values from.
	 * 
	 * @param curve the source curve
	 */
	public void setSource(final Curve curve)
	{
		this.source	= curve;
	}

	/**
	 * Set the output aspect for this curve.
	 * 
	 * @param channel the output aspect
	 */
	public void setChannel(final int channel)
	{
		this.channel	= channel;
	}

	/**
	 * Sample the source at the given index, finding the segment again when
	 * the index or either curve changed.
	 * 
	 * @param index the current index
	 * @return 0 when in range, the distance from this handler's range, or
	 *         Integer.MAX_VALUE when there is nothing to sample or the last
	 *         key of a non-wrapping curve was reached
	 */
	public int sample(final int index)
	{
		// With no curve or no source, the result is MAX_VALUE.
		int max	= Integer.MAX_VALUE;

		if (curve != null && source != null)
		{
			// check that we are in range
			final int distance	= curve.rangeDistance(index);

			// A repeated index is sampled again only when either curve has flag 2. Out of range,
			// segment and values keep their previous contents.
			if (distance == 0
					&& (index != lastInput || curve.hasAllFlags(2) || source.hasAllFlags(2)))
			{
				// get a value at this index
				float input	= curve.evaluate(index);

				// convert to curve time
				input		= source.clampValue(input);
				// lastInput changes only when a sample was taken.
				findSegment(input);
				lastInput	= index;
				// A non-wrapping source that lands exactly on its last key returns MAX_VALUE even
				// though the index is in range. The values were already updated by then.
				if (source.mode != 1
						&& found[0]
						&& segment == source.lastKey)
				{
					return max;
				}
			}
			max	= distance;
		}
		return max;
	}

	/**
	 * Get the source curve for this sampler.
	 * 
	 * @return the source curve
	 */
	public final Curve getSource()
	{
		return source;
	}

	/**
	 * Get the animation curve for this sampler.
	 * 
	 * @return the mapping from local to source space
	 */
	public final LinearCurve getCurve()
	{
		return curve;
	}
}
