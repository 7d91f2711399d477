/*
 * Picks one of three motion modes in init and plays it in state 101 while transform component 1 is
 * positive and game.rageTimer is 0. The modes are a single turn to ±25° (ROTATE), a back-and-forth
 * shake within 10° (SHAKE), or a continuous spin. Their timing comes from computeDuration, (0 −
 * component 2) / getSpeed(). In game state 2, an overlapping Wheel found by findOverlapping is
 * scattered, and the children in slots 2 and 3 are thrown off and handed to the game.
 */
package com.garlerex.medieval.arena;

import com.nornetor.math.MathUtils;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.b.records.PairMatcher;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public class SpinBehaviour extends Mount
{
	private static final int PHASE_ROTATE = 0;
	private static final int PHASE_SHAKE = 1;
	private static final int PHASE_SPIN = 2;
	
	/**
	 * One of PHASE_ROTATE, PHASE_SHAKE or PHASE_SPIN, fixed in init.
	 */
	private int phase;
	
	/**
	 * Radians per second; in ROTATE and SPIN a value of 0 means the speed is computed on the first
	 * active frame.
	 */
	private float angularSpeed;
	private float targetAngle;
	private float currentAngle;
	
	public SpinBehaviour(GameWorld game, int attackType, int slot)
	{
		super(game, attackType, slot);
		addFlags(16777216);
	}
	
	private float computeDuration(float startAngle)
	{
		// Time for component 2 to reach zero at getSpeed(); e.g. -50 at speed 25 gives 2.
		return (0f - startAngle) / getSpeed();
	}
	
	@Override
	protected void advanceDepth(int delta)
	{
		super.advanceDepth(delta);
	
		if(state == 101)
		{
			// While the rage timer runs, both the motion and the overlap check are skipped.
			if(game.rageTimer != 0)
				return;
			
			Transform t = prepareTransform();
			if(t.getComponent(1) > 0)
			{
				switch(phase)
				{
					case PHASE_ROTATE:
					{
						if(angularSpeed == 0f)
						{
							float duration = computeDuration(t.getComponent(2));
							// The speed is chosen so the 25° turn ends within the computed
							// duration; e.g. a duration of 2 gives about 0.218 rad/s.
							angularSpeed = Math.abs(targetAngle) / duration;
							currentAngle = targetAngle;
						}else
							turnToward(t, currentAngle, angularSpeed, delta / 1000f);
						break;
					}
					case PHASE_SHAKE:
					{
						// once the target angle is reached, pick a new random one on the other side
						if(turnToward(t, currentAngle, angularSpeed, delta / 1000f))
						{
							if(currentAngle < 3.1415927f)
								currentAngle = MathUtils.wrapValue(-targetAngle * MathUtils.randomFloat(), 0f, 6.2831855f);
							else
								currentAngle = targetAngle * MathUtils.randomFloat();
						}
						break;
					}
					case PHASE_SPIN:
					{
						if(angularSpeed == 0f)
						{
							// One full turn over the computed duration, in a random direction.
							angularSpeed = 6.2831855f / computeDuration(t.getComponent(2));
							if(MathUtils.randomInt(2) == 0)
								angularSpeed = -angularSpeed;
						}else
							t.setComponentValue(1, t.getOffset(1) + angularSpeed * delta / 1000f);
					}
				}
			}
			
			if(game.getState() == 2)
			{
				Wheel shader = (Wheel)game.findOverlapping(this, 6, 20024, 0, 2);
				if(shader != null)
				{
					game.showComboHit(this, 1, -1);
					shader.scatterSegments();
					
					Actor chain2 = ((Actor)getChild(2));
					Vec3 position = offset;
					chain2.fillPosition(position);
					// Each child is flung to its x plus a random offset of up to ±40 and to -72,
					// with 25 − y clamped at 0 as the last sweep argument.
					chain2.sweep(position.x, position.y, position.z,
							position.x + MathUtils.randomFloat() * 40f * 2f - 40f,
							-72f, Math.max(0f, 25f - position.y));
					chain2.spin(-12.566371f, 1f, 1f, 0f);
					chain2.setup();
					
					// The slot-2 child is removed and handed over before slot 3 is read, so the
					// two reads fetch different children.
					removeChildAt(2);
					game.attachChild(3, chain2);
					
					Actor chain = ((Actor)getChild(3));
					chain.fillPosition(position);
					chain.sweep(position.x, position.y, position.z,
							position.x + MathUtils.randomFloat() * 40f * 2f - 40f,
							-72f, Math.max(0f, 25f - position.y));
					chain.spin(-12.566371f, 1f, 0f, 0f);
					
					removeChildAt(3);
					game.attachChild(3, chain);
					registerSlots();
				}
			}
		}
	}
	
	@Override
	protected void registerSlots()
	{
		super.registerSlots();
		detach(2);
		detach(3);
	}
	
	@Override
	protected int getMaxSpeed()
	{
		return 4;
	}
	
	@Override
	public void init()
	{
		super.init();
		
		GameArena arena = getArena();
		setChildAt(2, arena.spawnNode(20006, 0, this));
		setChildAt(3, arena.spawnNode(20007, 0, this));
		// Preview always uses ROTATE; otherwise ROTATE is used unless randomInt(3) returns 0, and
		// then a coin flip picks SHAKE or SPIN.
		if(game.isPreview() || MathUtils.randomInt(3) > 0)
			phase = PHASE_ROTATE;
		else if(MathUtils.randomInt(2) == 0)
			phase = PHASE_SHAKE;
		else
			phase = PHASE_SPIN;
		
		switch(phase)
		{
			case PHASE_ROTATE:
			{
				int flip = MathUtils.randomInt(2);
				// 0.436 rad is 25°, with the side chosen at random.
				targetAngle = flip == 0 ? -0.43633232f : 0.43633232f;
				angularSpeed = 0f;
				break;
			}
			case PHASE_SHAKE:
			{
				// SHAKE swings within 10° (0.1745 rad) at a fixed π/2 rad/s, starting from angle
				// 0.
				targetAngle = 0.17453292f;
				angularSpeed = 1.5707964f;
				currentAngle = 0f;
				break;
			}
			case PHASE_SPIN:
			{
				angularSpeed = 0f;
			}
		}
		
		game.findLayer().playSoundAt(game.findLayer().bikerMove);
	}
	
	@Override
	public int getDelay()
	{
		// 10 while the rage timer runs, otherwise 0.
		return game.getRageTimer() != 0 ? 10 : 0;
	}
	
	@Override
	public Spline getAnimation()
	{
		SceneNode info = game.getChild(6);
		int chainIndex = PairMatcher.firstMatch(info.getChildren(), info.hasAllFlags(16),
				20024, 0);
		
		// Center spline only while firstMatch finds no 20024 entry among child 6's children.
		return chainIndex == -1 ? UvConstants.centerUv : null;
	}

	@Override
	void prepare()
	{
		super.prepare();
		stopMotion();
	}
}
