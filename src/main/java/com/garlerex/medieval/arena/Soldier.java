package com.garlerex.medieval.arena;

import com.nornetor.math.MathUtils;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * Tombstone of the graveyard. It listens to the spawner at its x and shakes for a moment each
 * time an enemy comes out of it.
 */
public class Soldier extends Actor implements Visitable
{
	private static final int SHAKE_TIME = 300;
	
	private int shakeTime;
	
	public Soldier(GameWorld world, int type)
	{
		super(world, 20008, type);
		setBits(2, 128);
		initChildrenWithMode(1, false);
	}
	
	public void visit(Spawner spawner)
	{
		// The spawner has run out; the tombstone stays as it is.
	}
	
	public void visit(Spawner spawner, SceneNode node)
	{
		shakeTime = SHAKE_TIME;
	}
	
	@Override
	protected void advanceDepth(int delta)
	{
		super.advanceDepth(delta);
		if(shakeTime > 0)
		{
			shakeTime = Math.max(shakeTime - delta, 0);
			// Jitters the model by up to 0.25 on x while shaking, and puts it back at the end.
			position.setValues(shakeTime > 0 ? MathUtils.randomFloat() * 0.5f - 0.25f : 0f, 0f, 0f);
			getModel().prepareTransform().setVector(position);
		}
	}
}
