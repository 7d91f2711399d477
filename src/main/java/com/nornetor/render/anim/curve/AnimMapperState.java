package com.nornetor.render.anim.curve;

import com.nornetor.render.anim.TintedSprite;
import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.Tag;
import com.nornetor.b.core.Copyable;
import com.nornetor.log.Log2;
import com.nornetor.tags.TagUtil;
import com.nornetor.world.entity.SceneNode;

/**
 * Describes a mapping from index value to curve keyframe.
 * 
 */
public class AnimMapperState implements Handler2, Copyable
{
	/** The entity controlling the animation */
	private final SceneNode node;

	/** Pairs of index/value in this mapping */
	private int[] valueMap;

	/** The animation to set with values */
	private TintedSprite owner;

	/** The animations */
	private Curve[] animations;

	/** The object to manipulate the curve sampling parameters */
	private CurveSampler sampler;

	/** The linear mapping curve of the sampler */
	private LinearCurve curve;

	/**
	 * Construct an empty mapper.
	 * 
	 * @param node
	 *            the node to use to resolve curve indicies
	 * @param target
	 *            the animation to set with values
	 * @param tc
	 *            the sampler
	 */
	public AnimMapperState(final SceneNode node, TintedSprite target,
			CurveSampler tc)
	{
		// The sampler is used at once, so it must not be null. The sampler gets a new linear
		// curve, and a new cache holding only this sampler becomes the target's controller.
		this.node		= node;
		owner			= target;
		sampler			= tc;
		curve			= new LinearCurve();
		sampler.setCurve(curve);

		ValueCache controller	= new ValueCache();

		controller.addEntry(tc);
		owner.setController(controller);
	}

	/**
	 * Lookup a value from the state table.
	 * 
	 * @param entity
	 *            source of the index
	 * @param index
	 *            index value to transform into a value table index
	 * @return table index, or a fixed default when no pair matches
	 */
	public int lookupValue(final Tag entity, final int index)
	{
		// This default is returned when the map is null or no pair matches.
		int val			= 589505315;
		int[] vals		= valueMap;

		if (vals != null)
		{
			final int max	= vals.length;

			// The table holds an index at each even position and its value at the next position.
			// The first matching pair wins.
			for (int i = 0; i < max; i += 2)
			{
				if (vals[i + 0] == index)
				{
					val	= vals[i + 1];
					break;
				}
			}
		}
		return val;
	}

	/**
	 * Set the table of value mapping indicies values.
	 * 
	 * @param table
	 *            table of index/value pairs
	 */
	public void setValueMap(final int[] table)
	{
		this.valueMap	= table;
	}

	/**
	 * Set the animations for this mapping.
	 * 
	 * @param curves
	 *            curve array
	 */
	public void setAnimations(final Curve[] curves)
	{
		this.animations	= curves;
	}

	@Override
	public boolean allow(Tag tag, int type, int index)
	{
		// Every tag is accepted.
		return true;
	}

	public SceneNode getNode()
	{
		return node;
	}

	@Override
	public void dispatch(final Tag tag, int type, int index)
	{
		// Only scene nodes can carry the skip flag. Setting the top bit makes the index negative,
		// so index 3 of a skipped layer matches only a pair keyed 3 | (1 << 31).
		if (tag instanceof SceneNode)
		{
			final com.nornetor.b.ak.scene.SceneNode layer	= ((SceneNode)tag).getCurrentLayer();

			if (layer != null && layer.isSkipped())
			{
				// MSB is skip flag
				index |= (1 << 31);
			}
		}
		// place the appropriate animation on the target.
		final int value			= lookupValue(tag, index);
		// The value picks a curve from the set given to setAnimations. The target always starts at
		// position 0.
		final Curve target		= (Curve)TagUtil.findTag(animations, value);

		owner.attachTarget(target, 0);
	}

	/**
	 * Copying is not supported; logs the attempt.
	 * 
	 * @return null
	 */
	@Override
	public Object copy()
	{
		// Callers get null and must not treat it as a copy.
		Log2.unimplemented("AnimMapperState", "createCopy");
		return null;
	}
}
