package com.nornetor.render.anim.curve;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.CopyUtils;
import com.nornetor.b.core.Copyable;
import com.nornetor.b.core.Disposable;

/**
 * Combines multiple curves' values into a single cache.
 * 
 */
public class ValueCache implements Copyable, Disposable
{
	/** Scrap space */
	private static final float[] scratch	= new float[1];

	/** The curve data */
	private ObjectArray entries;

	/** The cached value */
	private int lastKey, cachedValue;

	/**
	 * Construct a default cache.
	 */
	public ValueCache()
	{
		this(2);
	}

	/**
	 * Construct an empty cache.
	 * 
	 * @param initialCount the recommended initial capacity
	 */
	public ValueCache(int initialCount)
	{
		entries	= new ObjectArray(initialCount);
		// MIN_VALUE as the key means nothing is cached, so the next call recomputes.
		reset();
	}

	/**
	 * Deep copy constructor.
	 * 
	 * @param other other controller
	 */
	public ValueCache(final ValueCache other)
	{
		entries		= (ObjectArray)CopyUtils.copyOf(other.entries);
		lastKey		= other.lastKey;
		cachedValue	= other.cachedValue;
	}

	/**
	 * Compute into the receiver the values at the specified index.
	 * 
	 * @param receiver the receiver to set with values
	 * @param index sample key
	 * @return the lowest sampler result, or Integer.MAX_VALUE if there are no
	 *         entries
	 */
	public int evaluateAt(ParamProvider receiver, int index)
	{
		int hit;

		// A repeated key returns the cached result without calling the receiver, so the receiver
		// keeps the values from the last computation.
		if (index == lastKey)
		{
			hit	= cachedValue;
		}
		else
		{
			lastKey			= index;
			hit				= Integer.MAX_VALUE;

			// After dispose, entries is null and every new key yields MAX_VALUE.
			if (entries != null)
			{
				final int max	= entries.getSize();

				// compute lowest allowed value
				hit				= CurveSampler.clampAll(index, hit, entries);

				int paramType;
				float values[];

				for (int i = 0; i < max; i++)
				{
					final CurveSampler t	= (CurveSampler)entries.get(i);

					paramType	= t.channel;
					values		= t.values;
					// Channel 10 samplers carry no values array, so their segment is passed as a
					// single float.
					if (values == null && paramType == 10)
					{
						scratch[0]	= t.segment;
						values		= scratch;
					}
					if (values != null)
					{
						receiver.fillValues(paramType, values);
					}
				}
			}
			cachedValue	= hit;
		}
		return hit;
	}

	/**
	 * Get the entry at a specific index.
	 * 
	 * @param index the index
	 * @return entry
	 */
	public final CurveSampler entryAt(int index)
	{
		return (CurveSampler)entries.get(index);
	}

	/**
	 * Add a controller to this cache.
	 * 
	 * @param entry the entry to add
	 */
	public void addEntry(CurveSampler entry)
	{
		entries.add(entry);
	}

	/**
	 * Reset this cache to dropped values.
	 */
	public void reset()
	{
		lastKey		= Integer.MIN_VALUE;
		cachedValue	= Integer.MAX_VALUE;
	}

	@Override
	public void dispose()
	{
		// After this, evaluateAt still runs and returns MAX_VALUE.
		entries.clear();
		entries	= null;
	}

	@Override
	public Object copy()
	{
		return new ValueCache(this);
	}
}
