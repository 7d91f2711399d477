/*
 * Counts qualifying vertical swipes in state 101. Each of the first two restarts a 400 ms
 * squash-and-stretch pulse on the y scale, and the third calls launch(16, -1) instead. cooldown is
 * the pulse clock, with Integer.MIN_VALUE meaning idle.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.world.entity.GameWorld;

public class ComboBehaviour extends Mount
{
	private static final int ANIMATION_DURATION = 400;
	
	private int hitCount;
	private int cooldown;
	
	public ComboBehaviour(GameWorld world, int slot)
	{
		super(world, 20065, slot);
	}
	
	@Override
	protected void advanceDepth(int delta)
	{
		super.advanceDepth(delta);
		
		if(state == 101)
		{
			if(cooldown != Integer.MIN_VALUE)
			{
				// The pulse is sin(π + 2π·progress), which is negative in the first half. E.g. at
				// progress 0.25 the pulse is -1 and the y scale is 0.7; at 0.75 it is +1 and the
				// scale is 1.1.
				cooldown += delta;
				Transform t = prepareTransform();
				// squash and stretch along y
				if(cooldown < ANIMATION_DURATION)
				{
					float progress = (float)cooldown / (float)ANIMATION_DURATION;
					float pulse = (float)Math.sin(3.1415927f + (6.2831855f * progress));
					t.scaleBy(1f, progress < 0.5f ? 1f + 0.3f * pulse : 1f + 0.1f * pulse, 1f);
				}else
				{
					// Past 400 ms the clock goes back to the idle sentinel and onPrepare is called
					// on the transform.
					cooldown = Integer.MIN_VALUE;
					t.onPrepare();
				}
			}
		}
	}
	
	@Override
	public void process(Event event)
	{
		super.process(event);
		
		if(event.consumed == false && state == 101)
		{
			if(event.type  == 128)
			{
				Pointer pointer = ((PointerEvent)event).getPointer();
				if(pointer.isCancelled() == false)
				{
					float velX = pointer.getFilteredVelocity(0);
					float velY = pointer.getFilteredVelocity(1);
					if(exceeds(velY, 0.625f) && isVerticalSwipe(velX, velY))
					{
						hitCount++;
						// Only the value 3 launches; any other count restarts the pulse from 0.
						if(hitCount != 3)
						{
							cooldown = 0;
							game.showComboHit(this, 0, 3);
						}else
						{
							launch(16, -1);
							game.showComboHit(this, 1, 3);
						}
						pointer.cancel();
					}
				}
			}
			event.consume(this);
		}
	}
	
	@Override
	public void init()
	{
		super.init();
		hitCount = 0;
		cooldown = Integer.MIN_VALUE;
	}
	
	@Override
	public Spline getAnimation()
	{
		// After three swipes no spline is returned.
		return hitCount < 3 ? UvConstants.northUv : null;
	}
}
