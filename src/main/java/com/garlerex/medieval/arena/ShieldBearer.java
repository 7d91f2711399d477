package com.garlerex.medieval.arena;

import com.nornetor.engine.event.InputEvent;
import com.nornetor.ui.screen.ItemMatcher;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.Spline;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * Needs two taps, then one horizontal and one vertical swipe, in any order, before it is launched.
 */
public class ShieldBearer extends Mount implements ItemMatcher {

	private int		hitCount;
	private boolean	leftHit;
	private boolean	rightHit;

	public ShieldBearer(GameWorld wrld, int aTypeId, SceneNode dummy) {
		super(wrld, 20063, aTypeId);
		setModel(dummy);
	}

	private void randomizeSides() {
		boolean side = MathUtils.randomInt(2) == 0;

		Actor leftShield = (Actor) getAttached(2);
		Actor rightShield = (Actor) getAttached(3);

		attachSide(leftShield, 3, side);
		attachSide(rightShield, 3, !side);

		// One and two full turns respectively.
		leftShield.spin(6.2831855F, 0, 0, 1);
		rightShield.spin(12.566371F, 0, 0, 1);
	}

	@Override
	protected void update(int aDelta) {
		super.update(aDelta);

		if (state == 101)
			wobble(300, 0.5f, 0.05f);
	}

	@Override
	public void handleEvent(InputEvent aEvent) {
		super.handleEvent(aEvent);

		if (!aEvent.consumed)
			if (state == 101)
				if ((aEvent.type & 0x1BF0) != 0) {
					Pointer p = ((PointerEvent) aEvent).getPointer();
					if (!p.isHandled()) {
						// Each of the first two taps is recorded as a miss at slot 12. The second
						// tap randomizes the shield sides and unlocks swipes.
						if (hitCount < 2) {
							if (aEvent.type == 16) {
								if (++hitCount == 2)
									randomizeSides();

								game.recordHit(this, 0, 12);
								p.markHandled();
							}
						} else if (aEvent.type == 128) {
							final float x = p.getAxis(0);
							final float y = p.getAxis(1);
							int slot = -1;
							// Each swipe axis counts once. If one event hits both axes, the
							// vertical slot is recorded.
							if (!leftHit && Math.abs(x) > 0.25f)
								if (isHorizontalSwipe(x, y)) {
									leftHit = true;
									slot = x < 0.0f ? 0 : 1;
									p.markHandled();
								}

							if (!rightHit && Math.abs(y) > 0.8333333f)
								if (isVerticalSwipe(x, y)) {
									rightHit = true;
									slot = y < 0.0f ? 2 : 3;
									p.markHandled();
								}

							if (leftHit && rightHit) {
								launch(x);
								spin(-3.1415927F, 1.0f, 0.0f, 0.0f);

								game.recordHit(this, 1, slot);
								if (MathUtils.random() < 1.0f)
									game.playSound(game.getConfig().shieldDefeatSound);
							} else if (slot != -1)
								game.recordHit(this, 0, slot);
						}
					}

					// The event is claimed even when no tap or swipe was recognised.
					aEvent.setHandler(this);
				}
	}

	@Override
	protected void registerSlots() {
		super.registerSlots();
		detach(2);
		detach(3);
	}

	@Override
	protected int getSlotCount() {
		return 4;
	}

	@Override
	public void tick() {
		super.tick();
		hitCount = 0;
		leftHit = false;
		rightHit = false;

		GameArena arena = getArena();
		setChildAt(2, arena.createObject(20004, 0, this));
		setChildAt(3, arena.createObject(20005, 0, this));
	}

	@Override
	public Spline getAnimation() {
		Spline anim = null;
		// Hints follow progress: tap, then the horizontal spline, then a vertical swipe, then
		// none.
		if (hitCount < 2)
			anim = HintSplines.tap;
		else if (!leftHit)
			anim = getSpline();
		else if (!rightHit)
			anim = HintSplines.verticalSwipe;

		return anim;
	}

}
