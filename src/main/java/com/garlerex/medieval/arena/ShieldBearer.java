/*
 * An arena mount carrying two shields as children 2 and 3 that must be beaten in two phases. In
 * state 101, process first counts two events of type 16 and then shuffles the shields. After that,
 * a horizontal swipe sets leftHit and a vertical swipe sets rightHit, and once both are set the
 * mount is launched and spun. getAnimation returns the hint for whichever step is next, and
 * registerSlots detaches both shields.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.ui.screen.ItemMatcher;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.Spline;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public class ShieldBearer extends Mount implements ItemMatcher {

	private int		hitCount;
	private boolean	leftHit;
	private boolean	rightHit;

	public ShieldBearer(GameWorld wrld, int aTypeId, SceneNode dummy) {
		super(wrld, 20063, aTypeId);
		setModel(dummy);
	}

	/**
	 * Puts the shields on random opposite sides and spins them one and two full turns
	 * respectively.
	 */
	private void randomizeSides() {
		boolean side = MathUtils.randomInt(2) == 0;

		Actor leftShield = (Actor) getChild(2);
		Actor rightShield = (Actor) getChild(3);

		attachSide(leftShield, 3, side);
		attachSide(rightShield, 3, !side);

		leftShield.spin(6.2831855F, 0, 0, 1);
		rightShield.spin(12.566371F, 0, 0, 1);
	}

	@Override
	protected void advanceDepth(int aDelta) {
		super.advanceDepth(aDelta);

		if (state == 101)
			bob(300, 0.5f, 0.05f);
	}

	@Override
	public void process(Event aEvent) {
		super.process(aEvent);

		if (!aEvent.consumed)
			if (state == 101)
				if ((aEvent.type & 0x1BF0) != 0) {
					Pointer p = ((PointerEvent) aEvent).getPointer();
					if (!p.isCancelled()) {
						// Two taps are needed; the second one triggers randomizeSides.
						if (hitCount < 2) {
							if (aEvent.type == 16) {
								if (++hitCount == 2)
									randomizeSides();

								game.showComboHit(this, 0, 12);
								p.cancel();
							}
						} else if (aEvent.type == 128) {
							final float x = p.getFilteredVelocity(0);
							final float y = p.getFilteredVelocity(1);
							int slot = -1;
							// One swipe can pass both checks, in which case slot comes from the
							// vertical one.
							if (!leftHit && Math.abs(x) > 0.25f)
								if (isHorizontalSwipe(x, y)) {
									leftHit = true;
									slot = x < 0.0f ? 0 : 1;
									p.cancel();
								}

							if (!rightHit && Math.abs(y) > 0.8333333f)
								if (isVerticalSwipe(x, y)) {
									rightHit = true;
									slot = y < 0.0f ? 2 : 3;
									p.cancel();
								}

							if (leftHit && rightHit) {
								// Launches sideways by x and spins half a turn about the x axis.
								launch(x);
								spin(-3.1415927F, 1.0f, 0.0f, 0.0f);

								game.showComboHit(this, 1, slot);
								if (MathUtils.randomFloat() < 1.0f)
									game.findLayer().playSoundAt(game.findLayer().vampireKilled);
							} else if (slot != -1)
								game.showComboHit(this, 0, slot);
						}
					}

					aEvent.consume(this);
				}
	}

	@Override
	protected void registerSlots() {
		super.registerSlots();
		detach(2);
		detach(3);
	}

	@Override
	protected int getMaxSpeed() {
		return 4;
	}

	@Override
	public void init() {
		super.init();
		hitCount = 0;
		leftHit = false;
		rightHit = false;

		GameArena arena = getArena();
		setChildAt(2, arena.spawnNode(20004, 0, this));
		setChildAt(3, arena.spawnNode(20005, 0, this));
	}

	@Override
	public Spline getAnimation() {
		Spline anim = null;
		// No hint is returned once both hits are done.
		if (hitCount < 2)
			anim = UvConstants.centerUv;
		else if (!leftHit)
			anim = getSpline();
		else if (!rightHit)
			anim = UvConstants.southUv;

		return anim;
	}

}
