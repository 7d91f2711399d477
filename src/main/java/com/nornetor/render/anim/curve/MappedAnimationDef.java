package com.nornetor.render.anim.curve;

/**
 * Curve-type animation where the end-entity target is a 1:1 mapping of the
 * animation.
 * 
 */
public class MappedAnimationDef extends AnimationDef
{
	public MappedAnimationDef(
			int idMin, int idMax,
			int searchType, String name,
			int[] keys)
	{
		super(
			idMin, idMax,
			searchType, name,
			mapType(searchType), keys);
	}

	/**
	 * Map a scene node type to its proper animation type.
	 * 
	 * @param sceneType scene node type
	 * @return animation type, or -1 if unsupported
	 */
	public static int mapType(int sceneType)
	{
		int value;

		// Scene type 3 maps to channel 10 and type 10 to channel 11. Anything else gives -1, which
		// findHandler rejects.
		switch (sceneType)
		{
			case 3 :
				value	= 10;
				break;
			case 10 :
				value	= 11;
				break;
			default :
				value = -1;
		}
		return value;
	}
}
