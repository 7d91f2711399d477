/*
 * Drives a two-stage mount in state 101. A type-16 pointer event at stage 0 calls start(), which
 * detaches the chain in slot 2, attaches a shaft (slot 3) and a shield (slot 4), and arms the
 * timer. advanceDepth then stretches the shaft along y by a sine of the timer phase scaled by
 * blend, and moves the shield with it while blend slowly decays. Qualifying type-128 swipes nudge
 * blend; the second one stops motion and detaches slots 2 to 4.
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

public class ChargeBehaviour extends Mount
{
	private static final int TRAVERSE_DURATION = 1000;
	private static final float TRAVERSE_DEPTH = 0.5f;
	private static final float MIN_BLEND = 0.0f;
	private static final float MAX_BLEND = 2.0f;
	private static final float BLEND_SENSITIVITY = 0.3f;
	
	/**
	 * Counts qualifying swipes after start; reaching exactly 2 ends the behaviour instead of
	 * adjusting blend.
	 */
	private int hitCount;
	/**
	 * 0 before the first accepted tap and 1 afterwards; it selects both the input branch in
	 * process and the spline in getAnimation.
	 */
	private int stage;
	
	/**
	 * Milliseconds since start(); Integer.MIN_VALUE, set in init, means not started, and
	 * advanceDepth then leaves the child transforms alone.
	 */
	private int timer;
	/**
	 * Amplitude of the shaft's scale oscillation; swipes clamp it to [0, 2] and advanceDepth
	 * decays it toward 0.
	 */
	private float blend;
	/**
	 * Holds the height of the chain's bounds taken in start(), used as the unit length for the
	 * shaft offset and shield position.
	 */
	private float baseAngle;

	public ChargeBehaviour(GameWorld world, int slot)
	{
		super(world, 20069, slot);
	}
	
	private float getPhase()
	{
		// Fraction of the current 1000 ms cycle, e.g. timer 875 gives 0.875, so the first sine
		// value is sin(0.875·2π) ≈ -0.71 rather than 0.
		return (timer % TRAVERSE_DURATION) / (float)TRAVERSE_DURATION;
	}

	private void start()
	{
		// The chain spawned in init is unparented here, but it is still read below for its bounds
		// height.
		ChainedSprite chain = ((ChainedSprite)getChild(2));
		chain.setParent((Actor)null);
		
		ChainedSprite shield = attachShield();
		shield.setParent(this);
		
		SceneNode shaft = attachPart();
		shaft.init();
		
		// Starting at 875 instead of 0 begins the first cycle three quarters of the way through
		// the period.
		timer = 875;
		blend = TRAVERSE_DEPTH;
		
		baseAngle = chain.getBounds().getHeight();
		
		FallingChain target = (FallingChain)spawnChild(20024, 1, -1);
		BufferState.impulse(target, 16, 0f - target.getTransform().getComponent(1), 1f, 40f);
		game.findLayer().playSoundAt(game.findLayer().jackInTheBox);
	}
	
	private SceneNode attachPart()
	{
		SceneNode shaft = getArena().spawnNode(20011, 0, this);
		setChildAt(3, shaft);
		return shaft;
	}
	
	private ChainedSprite attachShield()
	{
		ChainedSprite shield = (ChainedSprite)getArena().spawnNode(20010, 0, this);
		setChildAt(4, shield);
		return shield;
	}
	
	@Override
	protected void advanceDepth(int delta)
	{
		super.advanceDepth(delta);
		if(state == 101)
		{
			if(timer != Integer.MIN_VALUE)
			{
				timer += delta;
				
				if(blend > 0f)
				{
					// Decays by 0.05 per second of delta, so the initial 0.5 reaches 0 after 10
					// seconds with no swipes, then is clamped there.
					blend -= (delta / 1000f) * 0.05f;
					if(blend < 0f)
						blend = 0f;
				}
				
				Transform t = getChild(3).prepareTransform();
				float x = (float)Math.sin(getPhase() * 6.2831855f);
				float start = baseAngle * 0.9f;
				// With blend 0.5 the y scale swings between 0 and 1; with blend 0 it stays fixed
				// at 0.5.
				float scale = (x * blend) + 0.5f;
				t.scaleBy(1f, scale, 1f);
				t.setTranslation(0f, start, 0f);
				
				Actor shield = (Actor)getChild(4);
				Transform shieldTransform = shield.prepareTransform();
				
				// The shield is lifted by start plus scale times baseAngle, so it rises and falls
				// with the shaft's scale.
				shieldTransform.setTranslation(0f, (scale * baseAngle) + start, 0f);
				// offset is reused as scratch: it receives the shield position, is shifted by (0,
				// -11, -29), and is then passed with Vec3.unitY to blendVectors.
				shield.fillPosition(offset);
				offset.translate(-0.0f, -11f, -29f);
				
				shieldTransform.blendVectors(offset, Vec3.unitY);
				
				invalidate();
			}
		}
	}
	
	@Override
	public void process(Event event)
	{
		super.process(event);
		// Only types with a bit in 0x1bf0 are handled; any such unconsumed event in state 101 is
		// consumed at the end even when nothing changes.
		if(event.consumed == false && state == 101 && (event.type & 0x1bf0) != 0)
		{
			Pointer pointer = ((PointerEvent)event).getPointer();
			if(pointer.isCancelled() == false)
			{
				if(stage < 1)
				{
					// The increment runs only while stage is 0, so start() is called once.
					if(event.type == 16)
					{
						stage++;
						if(stage == 1)
							start();
						game.showComboHit(this, 0, 12);
						pointer.cancel();
					}
				}else if(event.type == 128)
				{
					float velX = pointer.getFilteredVelocity(0);
					float velY = pointer.getFilteredVelocity(1);
					// A swipe counts only if exceeds(velY, 0.625) holds and isVerticalSwipe
					// accepts the velocity pair.
					if(exceeds(velY, 0.625f) && isVerticalSwipe(velX, velY))
					{
						hitCount++;
						if(hitCount != 2)
						{
							// At signAt(phase) == 1, a flick lowers the amplitude by 0.3;
							// otherwise it raises it. The result is clamped to [0, 2].
							if(signAt(getPhase()) == 1.0f)
								blend = MathUtils.clampFloat(blend - BLEND_SENSITIVITY, MIN_BLEND, MAX_BLEND);
							else
								blend = MathUtils.clampFloat(blend + BLEND_SENSITIVITY, MIN_BLEND, MAX_BLEND);
							game.showComboHit(this, 0, 3);
						}else
						{
							game.showComboHit(this, 1, 3);
							// Motion stops before registerSlots releases the chain, shaft and
							// shield slots.
							stopMotion();
							registerSlots();
						}
						pointer.cancel();
					}
				}
			}
			event.consume(this);
		}
	}
	
	@Override
	protected void registerSlots()
	{
		super.registerSlots();
		// Releases the slots filled by init (2), attachPart (3) and attachShield (4).
		detach(2);
		detach(3);
		detach(4);
	}
	
	@Override
	protected int getMaxSpeed()
	{
		return 5;
	}
	
	@Override
	public void init()
	{
		super.init();
		stage = 0;
		hitCount = 0;
		timer = Integer.MIN_VALUE;
		
		ChainedSprite chain = (ChainedSprite)getArena().spawnNode(20009, 0, this);
		chain.setParent(this);
		setChildAt(2, chain);
		setChildFlags(2, 256);
	}
	
	@Override
	public Spline getAnimation()
	{
		// Center spline before the first accepted tap, north spline afterwards.
		return stage < 1 ? UvConstants.centerUv : UvConstants.northUv;
	}
	
	@Override
	protected float height()
	{
		return 2.5f;
	}
	
	@Override
	void prepare()
	{
		super.prepare();
		// prepare attaches the shield and shaft directly, without start()'s timer or blend setup,
		// then halts motion.
		attachShield();
		attachPart();
		stopMotion();
	}
}
