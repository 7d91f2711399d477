/*
 * A mount that sways every frame in state 101 and reacts to a fast horizontal swipe (type 128,
 * |velX| > 0.25). The swipe sweeps the mount sideways from its current position and spins it two
 * turns about z, opposite in sign to velX. The sweep distance comes from computeReach, given the x
 * and z position and whether the swipe went left.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.Spline;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public class SlashBehaviour extends Mount
{
	public SlashBehaviour(GameWorld world, int slot)
	{
		super(world, 20061, slot);
		setModel(world.getCachedEntity(20016, 0));
	}
	
	@Override
	protected void advanceDepth(int delta)
	{
		super.advanceDepth(delta);
		if(state == 101)
		{
			// Swing period and rig animation share the 800 period, with skew at most 0.025.
			final float maxSkew = 0.025f;
			swing(800, maxSkew);
			
			SceneNode chain = getModel();
			if(chain instanceof CubeRigNode)
				((CubeRigNode)chain).animateRig(800);
		}
	}
	
	@Override
	public void process(Event event)
	{
		super.process(event);
		if(event.consumed == false && state == 101)
		{
			if(event.type == 128)
			{
				Pointer pointer = ((PointerEvent)event).getPointer();
				if(pointer.isCancelled() == false)
				{
					float velX = pointer.getFilteredVelocity(0);
					float velY = pointer.getFilteredVelocity(1);
					if(Math.abs(velX) > 0.25f && isHorizontalSwipe(velX, velY))
					{
						float maxReach = 25f;
						// offset is scratch filled with the current position; the sweep end keeps
						// z, moves x by reach and passes 25 as the last argument.
						Vec3 position = offset;
						fillPosition(position);
						float reach = computeReach(position.x, position.z, velX < 0f);
						float endX = position.x + reach;
						sweep(position.x, position.y, position.z, endX, position.z, maxReach);
						spin(velX > 0f ? -12.566371f : 12.566371f, 0f, 0f, 1f);
						// The last argument is 0 for a leftward swipe and 1 for a rightward one.
						game.showComboHit(this, 1, velX < 0f ? 0 : 1);
						// Roughly one slash in five plays one of two sounds, picked at random.
						if(MathUtils.randomFloat() < 0.2f)
							game.findLayer().playSoundAt(MathUtils.randomInt(2) == 0 ? game.findLayer().knightKilled0 : game.findLayer().knightKilled1);
						pointer.cancel();
					}
				}
			}
			event.consume(this);
		}
	}
	
	@Override
	public Spline getAnimation()
	{
		return getSpline();
	}
}
