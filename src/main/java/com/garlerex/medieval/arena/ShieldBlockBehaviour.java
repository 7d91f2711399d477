/*
 * Models a target that loses the piece in slot 2 when tapped (type 16) in state 101. In column 0 a
 * tap removes it at once through activateSlot. In other columns a tap starts a 750 ms delay during
 * which the piece jitters, and then it is drawn, removed and thrown. Each removal shows mountB for
 * 166 ms before mountA returns. A tap with no piece left is a miss: it spins the mount and shows
 * the failure combo.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public class ShieldBlockBehaviour extends Mount
{
	/**
	 * Remaining milliseconds of showing mountB; 0 means mountA is shown.
	 */
	private int timer;
	/**
	 * Remaining jitter time before the piece breaks loose. It is 0 when no delay is running, and
	 * taps are ignored while it is positive.
	 */
	private int delay;
	/**
	 * Milliseconds since the last removal, or Integer.MIN_VALUE before the first; getAnimation
	 * waits until it exceeds 500.
	 */
	private int elapsed;
	
	private SceneNode mountA;
	private SceneNode mountB;
	
	public ShieldBlockBehaviour(GameWorld world, int slot, SceneNode mountA, SceneNode mountB)
	{
		super(world, 20071, slot);
		this.mountA = mountA;
		this.mountB = mountB;
	}
	
	private boolean activateSlot(int slot)
	{
		// Stays false when the slot is already empty, so the caller treats the tap as a miss.
		boolean ok = false;
		Actor a = (Actor)removeChildAt(slot);
		if(a != null)
		{
			attachSide(a, 3, MathUtils.randomInt(2) == 0);
			// The detached piece is handed to attachSide with a random boolean and given a full
			// turn about z.
			a.spin(6.2831855f, 0f, 0f, 1f);
			elapsed = 0;
			ok = true;
		}
		return ok;
	}
	
	private void resetTimer()
	{
		setModel(mountB);
		timer = 166;
	}

	@Override
	protected void advanceDepth(int delta)
	{
		super.advanceDepth(delta);
		
		if(state == 101)
		{
			if(elapsed != Integer.MIN_VALUE)
				elapsed += delta;
			
			if(delay > 0)
			{
				// jitter the chain until it breaks loose
				Transform t = getChild(2).prepareTransform();
				// Each axis gets randomFloat()·0.5 − 0.25, a small shake centred on the rest
				// position.
				t.setTranslation(MathUtils.randomFloat() * 0.25f * 2f - 0.25f, MathUtils.randomFloat() * 0.25f * 2f - 0.25f, 0f);
				delay -= delta;
				if(delay <= 0)
				{
					// Clamped to 0 so taps are accepted again once the piece is gone.
					delay = 0;
					game.drawAt((Actor)getChild(2), 14, -256);
					resetTimer();
					activateSlot(2);
				}
			}
			
			if(timer > 0)
			{
				timer -= delta;
				if(timer <= 0)
				{
					timer = 0;
					setModel(mountA);
				}
			}
			
			// Bobbing runs every frame in state 101, whatever the timers are doing.
			bob(300, 1f, 0.1f);
		}
	}
	@Override
	public void process(Event event)
	{
		super.process(event);
		if(event.consumed == false && state == 101 && (event.type & 0x1bf0) != 0)
		{
			if(event.type == 16)
			{
				Pointer pointer = ((PointerEvent)event).getPointer();
				if(pointer.isCancelled() == false)
				{
					boolean block = false;
					// Taps during the jitter delay cancel the pointer but change nothing else.
					if(delay == 0)
					{
						if(column == 0)
						{
							if(activateSlot(2))
							{
								resetTimer();
								block = true;
							}
						}else if(getChild(2) != null)
						{
							resetTimer();
							delay = 750;
							block = true;
						}
						
						if(block)
							game.showComboHit(this, 0, 12);
						else
						{
							setLean(0f);
							spin(-12.566371f, 1f, 0f, 0f);
							game.showComboHit(this, 1, 12);
							if(MathUtils.randomFloat() < 0.5f)
								game.findLayer().playSoundAt(game.findLayer().goblinKilled);
						}
					}
					pointer.cancel();
				}
			}
			event.consume(this);
		}
	}
	
	@Override
	protected void registerSlots()
	{
		super.registerSlots();
		detach(2);
	}
	
	@Override
	protected int getMaxSpeed()
	{
		return 3;
	}
	
	@Override
	public void init()
	{
		super.init();
		
		if(getModel() != mountA)
			setModel(mountA);
		
		setChildAt(2, getArena().spawnNode(20015, column, this));
		
		timer = 0;
		delay = 0;
		elapsed = Integer.MIN_VALUE;
	}
	
	@Override
	public Spline getAnimation()
	{
		// Center spline only when no delay is running and either nothing has been removed yet or
		// more than 500 ms have passed since the last removal.
		return delay == 0 && (elapsed == Integer.MIN_VALUE || elapsed > 500) ? UvConstants.centerUv : null;
	}
}
