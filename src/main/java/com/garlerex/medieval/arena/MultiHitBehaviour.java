/*
 * Counts type-16 taps in state 101. Before any hit the mount breathes with a small 600-unit scale
 * pulse; after hits the model is moved by a random offset whose size grows with the count. The
 * third hit stops motion and calls registerSlots, and getAnimation returns null from then on.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public class MultiHitBehaviour extends Mount
{
	private int hits;
	
	public MultiHitBehaviour(GameWorld world, int slot)
	{
		super(world, 20066, slot);
		setModel(world.getCachedEntity(20016, 1));
	}

	@Override
	protected void advanceDepth(int delta)
	{
		super.advanceDepth(delta);
		
		if(state == 101)
		{
			if(hits == 0)
			{
				Transform t = prepareTransform();
				// Scale varies by ±2% over a 600-unit period of getDepth().
				float scale = 1f + ((float)Math.sin(getDepth() % 600 / 600f * 6.2831855f) * 0.02f);
				t.scaleBy(scale, scale, 1f);
			}else
			{
				// shake the target harder with every hit
				Transform xf = getModel().prepareTransform();
				// The offset grows with hits: one hit gives start 0.5, so x and z lie on a circle
				// of radius 0.25; two hits give radius 0.5.
				float start = hits / 2f;
				float angle = MathUtils.randomFloat() * 6.2831855f;
				// offset is a shared scratch vector; setVector receives it only after all three
				// components are written.
				Vec3 target = offset;
				target.x = 0.5f * start * (float)Math.cos(angle);
				target.y = 0.5f * start * MathUtils.randomFloat();
				target.z = start * 0.5f * (float)Math.sin(angle);
				xf.setVector(target);
			}
			SceneNode target = getModel();
			if(target instanceof CubeRigNode)
				((CubeRigNode)target).animateRig(600);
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
					hits++;
					// Only the third hit ends the behaviour; the others just show the combo
					// feedback.
					if(hits != 3)
						game.showComboHit(this, 0, 12);
					else
					{
						stopMotion();
						registerSlots();
						game.showComboHit(this, 1, 12);
					}
					pointer.cancel();
				}
			}
			event.consume(this);
		}
	}
	
	@Override
	public void init()
	{
		super.init();
		hits = 0;
		// Calls zero() on the model transform so the shake offset from an earlier run is reset on
		// each init.
		getModel().prepareTransform().zero();
	}
	
	@Override
	public Spline getAnimation()
	{
		Spline anim = null;
		if(hits < 3)
		{
			anim = UvConstants.centerUv;
		}
		return anim;
	}
	
	@Override
	protected void onFinish()
	{
		super.onFinish();
		// Motion is stopped both in prepare and on finish.
		stopMotion();
	}
	
	@Override
	void prepare()
	{
		super.prepare();
		stopMotion();
	}
}
