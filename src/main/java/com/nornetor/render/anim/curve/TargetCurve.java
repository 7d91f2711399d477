/*
 * A keyframe curve that also carries a scene node, exposed read-only through getTarget.
 */
package com.nornetor.render.anim.curve;

import com.nornetor.world.entity.SceneNode;

public class TargetCurve extends KeyframeCurve
{
	private SceneNode target;

	public TargetCurve()
	{
		super();
	}

	public final SceneNode getTarget()
	{
		return target;
	}
}
