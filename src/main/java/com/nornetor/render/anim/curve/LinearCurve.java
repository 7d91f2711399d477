package com.nornetor.render.anim.curve;

import com.nornetor.b.core.Ranker;
import com.nornetor.pool.BaseNode;

/**
 * A curve strictly governed by a slope.
 * 
 */
public class LinearCurve extends BaseNode implements Ranker
{
	private static final LinearCurve DEFAULT_CURVE	= new LinearCurve();

	/** Range of indicies */
	private int minIndex, maxIndex;

	/** Initial value */
	private float baseValue;

	/** Starting offset */
	private int origin;

	/** Slope */
	private float slope	= 1f;

	/** Scale of the slope */
	private float scale	= 1f;

	/**
	 * Construct a default curve.
	 */
	public LinearCurve()
	{
		super(201);
	}

	/**
	 * Rank the specified object against this curve.
	 * 
	 * @param object the object to compare to
	 * @return 0 when the object is a curve with the same parameters, else -1
	 */
	@Override
	public int rank(Object object)
	{
		// Any non-curve, including null, ranks -1.
		return object instanceof LinearCurve
				&& sameAs((LinearCurve)object) ? 0
											   : -1;
	}

	/**
	 * Set the base and origin.
	 * 
	 * @param base value at the origin
	 * @param origin the origin
	 */
	public void setBaseAndOrigin(final float base, final int origin)
	{
		this.baseValue	= base;
		this.origin		= origin;
	}

	/**
	 * Set the range of this curve.
	 * 
	 * @param min the minimum index
	 * @param max the maximum index
	 */
	public void setRange(final int min, final int max)
	{
		this.minIndex	= min;
		this.maxIndex	= max;
	}

	/**
	 * Check if this curve is the same as the specified curve.
	 * 
	 * @param curve the curve to compare to
	 * @return true when the specified curve shares the same parameters
	 */
	public boolean sameAs(LinearCurve curve)
	{
		// Floats are compared exactly, so a NaN field makes a curve differ even from itself.
		return slope == curve.slope
				&& scale == curve.scale
				&& minIndex == curve.minIndex
				&& maxIndex == curve.maxIndex
				&& baseValue == curve.baseValue
				&& origin == curve.origin;
	}

	/**
	 * Evaluate the curve at a specific location.
	 * 
	 * @param index the index
	 * @return the value
	 */
	public final float evaluate(final int index)
	{
		// Scale does not enter the result. For example, base 10, slope 2, origin 5 and index 8
		// give 10 + 2 * 3 = 16.
		return baseValue + slope * (index - origin);
	}

	/**
	 * Get the distance from the index to this curve's range.
	 * 
	 * @param index the index
	 * @return 0 when inside the range, the distance below it, or
	 *         Integer.MAX_VALUE when above it
	 */
	public int rangeDistance(int index)
	{
		int value;

		// an empty range accepts every index
		if (minIndex == maxIndex)
		{
			value	= 0;
		}
		else if (index < minIndex)
		{
			// Distance below the range: with min 10, index 7 gives 3.
			value	= minIndex - index;
		}
		else if (index > this.maxIndex)
		{
			// Anything above the range reports MAX_VALUE, which clampAll treats as giving no
			// limit.
			value	= Integer.MAX_VALUE;
		}
		else
		{
			value	= 0;
		}
		return value;
	}
}
