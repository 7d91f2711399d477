package com.nornetor.render.anim.curve;

import com.nornetor.render.anim.BaseRenderContext;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.b.records.RecordTable;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * Describes data attributes of the animations unattached to any renderer.
 * 
 */
public abstract class AnimationDef extends RecordTable
{
	private int[] keyIndices;
	private int typeId = -1;

	public AnimationDef(
			int idMin, int idMax,
			int searchType, String name,
			int channelType, int[] keys)
	{
		super(idMin, idMax, searchType, name);
		typeId = channelType;
		setKeyIndices(keys);
	}

	/**
	 * The world must be a GameWorld. The mapper is registered for job events on both the target
	 * and the entity.
	 */
	private AnimMapperState createMapper(
			final SceneNode entity,
			final TintedSprite target,
			final Curve[] set, final int[] table,
			final int channelType)
	{
		final CurveSampler tc	= CurveFactory.createCurve(channelType);
		final AnimMapperState handler	= ((GameWorld)entity.getPool()).createTransition(entity, target, tc);

		handler.setAnimations(set);
		handler.setValueMap(table);

		target.onJobEvent(handler);
		entity.attach(handler);

		return handler;
	}

	/**
	 * Get the animation type of this animation.
	 * 
	 * @return type ID
	 */
	public final int getTypeId()
	{
		return typeId;
	}

	public TimedAnimation findHandler(
			final BaseRenderContext ctx,
			final Class cn, int type)
	{
		// Only channels 10 and 11 get a player; any other type gives null.
		switch (type)
		{
			case 10 :
			case 11 :
				break;
			default :// unsupported
				return null;
		}
		TimedAnimation player = ctx.createAnimPlayer(cn);

		return player;
	}

	protected void setKeyIndices(int[] value)
	{
		keyIndices = value;
	}

	/**
	 * Apply this animation type to any target that will respect it and create a
	 * new mapper to fulfill the operation.
	 * 
	 * @param graph the world graph
	 * @param target the target to animate
	 */
	public boolean applyTo(SceneNode graph, TintedSprite target)
	{
		// The mapper gets its own array, but the curves inside it are shared.
		boolean value = false;
		Curve[] set	= copyKeys();

		if (set != null)
		{
			value = applyWith(graph, target, set);
		}
		return value;
	}

	/**
	 * Apply this animation type to any target that will respect it and create a
	 * new mapper to fulfill the operation.
	 * 
	 * @param graph the world graph
	 * @param target the animation renderer
	 * @param set the curve set
	 */
	public boolean applyWith(
						SceneNode graph,
						TintedSprite target,
						Curve[] set)
	{
		boolean value	= false;
		int[] t			= getKeyIndices();

		// Without key indices no mapper is made and false is returned.
		if (t != null)
		{
			final TintedSprite animator	= target;

			createMapper(graph, animator, set, t, typeId);
			value	= true;
		}
		return value;
	}

	public Curve[] copyKeys()
	{
		// The first value must be a Curve[]; only the array is copied, not the curves.
		Curve[] keys 	= (Curve[])firstValue();
		Curve[] list 	= new Curve[keys.length];
		System.arraycopy(keys, 0, list, 0, keys.length);
		return list;
	}

	/**
	 * Get the table of key indices.
	 * 
	 * @return table of key indices
	 */
	public final int[] getKeyIndices()
	{
		return keyIndices;
	}
}
