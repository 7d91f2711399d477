/*
 * A mount that needs three horizontal swipes (type 128, |velX| > 0.25) in state 101. The first two
 * each start a segment: phaseState 1 turns component 1 linearly for 0.6 s, then the model is
 * swapped to the next entry of steps and phaseState 2 eases back to zero. The third swipe enters
 * phaseState 3, a rotation with no end at 47.1 per second, and shows the finishing combo.
 * Component 2 always carries an idle sway.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.math.MathUtils;
import com.nornetor.engine.math.anim.Easing;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public class ThrustBehaviour extends Mount
{
	private static final float thrustAngle = 31.415926f;
	private static final float duration = 0.6f;
	
	/**
	 * Easing constants computed once; phase 2 divides by endEase to normalise the eased value
	 * before scaling by 2π.
	 */
	private static final float startEase = Easing.smoothStep(thrustAngle, 0f, duration);
	private static final float endEase = Easing.easeOut(thrustAngle, startEase, duration);
	
	/**
	 * Direction of the current segment, taken from sign(velX), and multiplied into the angle
	 * written to component 1.
	 */
	private float targetAngle;
	private float elapsed;
	/**
	 * 0 idle, 1 linear turn, 2 easing back, 3 final spin.
	 */
	private int phaseState;
	/**
	 * Number of segments started, also used as the steps index for the model swap; steps needs
	 * entries 0 to 2.
	 */
	private int segment = 0;
	
	private final SceneNode[] steps;
	
	public ThrustBehaviour(GameWorld world, int slot, SceneNode[] steps)
	{
		super(world, 20062, slot);
		this.steps = steps;
	}
	
	private void beginSegment(float toAngle)
	{
		segment++;
		targetAngle = toAngle;
		elapsed = 0f;
		phaseState = 1;
	}
	
	@Override
	protected void advanceDepth(int delta)
	{
		super.advanceDepth(delta);
		
		// idle sway around the z axis
		Transform t = prepareTransform();
		// The sway has a period of 1600 in getDepth() and an amplitude of 2.5° in radians:
		// 2π·2.5/360 ≈ 0.0436.
		t.setComponentValue(2, (float)Math.sin(getDepth() % 1600 % 1600f / 1600f * 6.2831855f + 3.1415927f) * 6.2831855f * 2.5f / 360f);
		
		if(phaseState != 0)
		{
			elapsed += delta / 1000f;
			
			float angle;
			if(phaseState == 1)
			{
				// The angle grows at thrustAngle per second, reaching about 18.85 at 0.6 s before
				// it is multiplied by targetAngle.
				angle = thrustAngle * elapsed;
				if(elapsed >= duration)
				{
					// Time past 0.6 s carries into phase 2 instead of being dropped.
					elapsed -= duration;
					phaseState = 2;
					
					setModel(steps[segment]);
				}
			}else if(phaseState == 2)
			{
				if(elapsed <= duration)
					angle = Easing.easeOut(thrustAngle, startEase, elapsed) / endEase * 1f * 6.2831855f;
				else
				{
					angle = 0;
					phaseState = 0;
				}
			}else
				angle = 47.12389f * elapsed;
			
			prepareTransform().setComponentValue(1, angle * targetAngle);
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
						float angle = sign(velX);
						// When idle either direction is accepted; during easing only a swipe
						// matching targetAngle is. Swipes in phases 1 and 3 are ignored but still
						// consumed.
						if(phaseState == 0 || (phaseState == 2 && angle == targetAngle))
						{
							int anim = velX < 0f ? 0 : 1;
							if(segment < 2)
							{
								beginSegment(angle);
								game.showComboHit(this, 0, anim);
							}else
							{
								targetAngle = angle;
								elapsed = 0f;
								phaseState = 3;
								
								setLean(velX);
								game.showComboHit(this, 1, anim);
								if(MathUtils.randomFloat() < 1f)
									game.findLayer().playSoundAt(game.findLayer().mummyKilled);
							}
							pointer.cancel();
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
		
		segment = 0;
		phaseState = 0;
		elapsed = 0f;
		
		if(getModel() != steps[0])
			setModel(steps[0]);
	}
	
	@Override
	public Spline getAnimation()
	{
		// Zero elapsed time gives getSpline(); during easing the east or west spline, chosen by
		// direction; otherwise null.
		return elapsed == 0f ? getSpline() : phaseState == 2 ? (targetAngle == -1f ? UvConstants.eastUv : UvConstants.westUv) : null;
	}
	
	@Override
	protected void onFinish()
	{
		super.onFinish();
		if(MathUtils.randomFloat() < 1)
			game.findLayer().playSoundAt(game.findLayer().mummyAttack);
	}
}
