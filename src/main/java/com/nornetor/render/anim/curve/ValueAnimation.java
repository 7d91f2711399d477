package com.nornetor.render.anim.curve;

import com.nornetor.render.anim.SceneHost;
import com.nornetor.world.entity.SceneNode;

/**
 * Presents a copy of a curve's target node, driven by a scale value.
 * 
 */
public class ValueAnimation extends TimedAnimation
{
	/** Last received scale value */
	private float scale;

	/**
	 * Create a value animation with no mesh.
	 * 
	 * @param context
	 *            host
	 */
	public ValueAnimation(final SceneHost context)
	{
		super(context, 115, 0);
		// Called after TimedAnimation's configure(2, 4) and applied on top of it.
		setBits(2, 128);
		initChildrenWithMode(1, false);
	}

	@Override
	public void attachTarget(final Curve data, final int start)
	{
		// The child is a copy of the target, so the shared target node is never reparented. Null
		// data clears slot 0, and any other curve type fails the cast.
		final SceneNode node	= data != null
				? (SceneNode)((TargetCurve)data).getTarget().copy()
				: null;
		setChildAt(0, node);
		super.attachTarget(data, start);
	}

	@Override
	public boolean fillValues(int paramType, float[] values)
	{
		boolean hit		= super.fillValues(paramType, values);

		// Parameter 11 is taken only when the superclass did not handle it; only values[0] is
		// kept.
		if (!hit && paramType == 11)
		{
			scale	= values[0];
			hit		= true;
		}
		return hit;
	}

	/**
	 * Compute the maximum index and pass the scale on to the child.
	 * 
	 * @param range the current maximum index
	 * @return the computed maximum
	 */
	@Override
	public int computeMax(final int range)
	{
		final int max	= computeLimit(range);

		// Slot 0 must hold a child. The scale is truncated toward zero, so 2.9 passes 2.
		getChild(0).computeMax((int)scale);
		cullDepth	= max;
		return max;
	}
}
