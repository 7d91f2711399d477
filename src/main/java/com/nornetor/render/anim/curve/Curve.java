package com.nornetor.render.anim.curve;

import com.nornetor.math.MathUtils;
import com.nornetor.pool.BaseNode;

/**
 * A curve made of timed keys.
 * 
 */
public abstract class Curve extends BaseNode
{
	// ---------------------------------------------------------------
	// Vars
	// ---------------------------------------------------------------

	/** Start index in the value table */
	protected int startIndex;

	/** First key in the time table */
	protected int firstKey;

	/** Last key in the time table */
	protected int lastKey;

	/** Number of keys in the values table */
	protected int keyCount;

	/** Key indicies */
	protected int[] keyTimes;

	/** The playback mode; 1 wraps values past the maximum */
	protected int mode				= 0;

	/** The maximum value; only used when wrapping */
	protected int maxValue			= -2;

	// ---------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------
	/**
	 * Construct an empty curve.
	 */
	public Curve()
	{
		super(200);
	}

	/**
	 * Clamp a value to this curve's bounds at the current playback behavior.
	 * 
	 * @param value the input value
	 * @return the value, clamped if necessary and playback mode permits
	 */
	public float clampValue(float value)
	{
		// Only mode 1 wraps, and only at or above maxValue. For example, with maxValue 100 a value
		// of 130 is wrapped back into 0 to 100.
		if (value >= maxValue && mode == 1)
		{
			value	= MathUtils.wrapValue(value, 0f, maxValue);
		}
		return value;
	}

	/**
	 * Find the index in the current timescale that contains the lookup value or
	 * it's next greatest value.
	 * 
	 * @param value the time value
	 * @param inside set to true to detect if value is EXACTLY at foundIndex
	 * @return the key index at or before the value, or -1 if none was found
	 */
	protected int findKeyIndex(float value, final boolean[] inside)
	{
		// shortcut check for a single key range
		if (firstKey == lastKey)
		{
			// With one key in range, every value maps to it and counts as exact.
			inside[0]	= true;
			return lastKey;
		}
		// For an ordered range, values outside the key times are clamped to the end keys. When
		// firstKey is above lastKey, the range wraps past the end of the table.
		if (firstKey < lastKey)
		{
			// in bounds?
			if (value <= keyTimes[firstKey])
			{
				inside[0]	= true;
				return firstKey;
			}
			else if (value >= keyTimes[lastKey])
			{
				inside[0]	= true;
				return lastKey;
			}
		}
		// check inside
		else if (value > keyTimes[lastKey] && value <= keyTimes[firstKey])
		{
			inside[0]	= true;
			return firstKey;
		}

		// find a time thats not greater than the current
		int max	= firstKey;

		// Walks forward from firstKey, wrapping at keyCount. With times {0, 10, 20} and value 15,
		// it returns key 1 with inside false. Reaching lastKey without a match returns -1.
		while (max != lastKey)
		{
			// step to the following key, wrapping at the end of the table
			int next	= max + 1;

			if (next == keyCount)
			{
				next	= 0;
			}
			if (value < keyTimes[next])
			{
				inside[0]	= false;
				return max;
			}
			max	= next;
		}
		return -1;
	}

	/**
	 * Set the key lookup range of this curve.
	 * 
	 * @param begin index of first key
	 * @param end index of last key
	 */
	public void setKeyRange(final int begin, final int end)
	{
		firstKey	= begin;
		lastKey		= end;
	}

	/**
	 * Build the table of keyframe times.
	 * 
	 * @param keyNum the number of keys
	 */
	protected void initKeys(final int keyNum)
	{
		keyCount	= keyNum;
		keyTimes	= new int[keyNum];
		// Covers every key; zero keys give a lastKey of -1.
		setKeyRange(0, keyNum - 1);
	}

	public final int getMode()
	{
		return mode;
	}

	public void setMode(final int mode)
	{
		this.mode	= mode;
	}

	/**
	 * Set the start key index.
	 * 
	 * @param value key index
	 */
	public void setStartIndex(final int value)
	{
		this.startIndex	= value;
	}

	public final int getMaxValue()
	{
		return maxValue;
	}

	public void setMaxValue(final int value)
	{
		this.maxValue	= value;
	}

	/**
	 * Check if the specified index is possible on this curve.
	 * 
	 * @param index the index to check
	 * @return true if in {@link #firstKey} to {@link #lastKey} inclusively
	 */
	protected final boolean inRange(final int index)
	{
		// When firstKey is above lastKey, no index satisfies both tests.
		return index >= firstKey && index <= lastKey;
	}

	/**
	 * Determine the next key after this current key.
	 * 
	 * @param current the current key
	 * @return the next key after key, or -1 if not in range
	 */
	protected int nextKey(final int current)
	{
		int next;

		if (!inRange(current))
		{
			next	= -1;
		}
		else if (firstKey == lastKey)
		{
			next	= firstKey;
		}
		else
		{
			next	= current + 1;
			// Wraps to the first key of the table.
			if (next == keyCount)
			{
				next	= 0;
			}
		}
		return next;
	}
}
