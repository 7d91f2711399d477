package com.nornetor.render.anim.curve;

import com.nornetor.world.entity.GameWorld;

/**
 * Defines a list of animations keyed to 1:1 attributes of the items.
 * 
 */
public class ListAnimationDef extends AnimationDef
{
	public ListAnimationDef(
			int idMin, int idMax,
			int searchType, String name,
			int channelType, Curve[] set, int[] keys)
	{
		// The searchType and name arguments are not passed on; every def gets -1 and null.
		super(idMin, idMax, -1, null, channelType, keys);
		itemAt(0).setValue(set);
	}

	/**
	 * Register all defined animations.
	 * 
	 * @param world the world to register with
	 * @param array pairs of ID range bounds
	 * @param channelType animation type for the body of the def.
	 * @param set the curve set
	 * @param keys key indices for each pair
	 */
	public static void registerAll(
									final GameWorld world,
									final int[] array,
									final int channelType,
									final Curve[] set,
									final int[][] keys)
	{
		final int myStride	= 2;
		// array holds min/max pairs and keys holds one row per pair. For example, {1, 5, 10, 20}
		// makes two defs; a trailing odd element is ignored.
		final int max		= array.length / myStride;

		for (int i = 0, index = 0; i < max; i++, index += myStride)
		{
			final ListAnimationDef def	= new ListAnimationDef(
				array[index + 0],
				array[index + 1],
				-1,
				null,
				channelType,
				set,
				keys[i]);

			world.addEntity(def);
		}
	}
}
