/*
 * Launches the mount when two vertical swipes (type 128) in state 101 have latest times less than
 * 100 ms apart. A swipe passing exceeds(velY, -0.0208) records releaseTime; otherwise one passing
 * exceeds(velY, 0.0208) records pressTime. Each recorded swipe cancels its pointer.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.world.entity.GameWorld;

public class SwipeBehaviour extends Mount
{
	private static final int MAX_INTERVAL = 100;
	
	/**
	 * Long.MIN_VALUE until a matching swipe is seen; init resets both times.
	 */
	private long pressTime;
	private long releaseTime;
	
	public SwipeBehaviour(GameWorld world, int slot)
	{
		super(world, 20064, slot);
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
					if(isVerticalSwipe(velX, velY))
					{
						long time = pointer.getLatestTime();
						if(exceeds(velY, -0.020833334f))
						{
							releaseTime = time;
							pointer.cancel();
						}else if(exceeds(velY, 0.020833334f))
						{
							pressTime = time;
							pointer.cancel();
						}
						
						// E.g. pressTime 1000 and releaseTime 1060 differ by 60, under 100, so the
						// mount launches.
						if(releaseTime != Long.MIN_VALUE && Math.abs(releaseTime - pressTime) < MAX_INTERVAL)
						{
							launch(32, -1);
							game.showComboHit(this, 1, -1);
						}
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
		pressTime = Long.MIN_VALUE;
		releaseTime = Long.MIN_VALUE;
	}
}
