/*
 * An arena mount that swings side to side under horizontal swipes until the swing reaches a target
 * amplitude, then throws over and finishes. The constructor wraps the given model in a camera
 * entity, so every transform is applied to that container. handleSwipe grows or shrinks angle2 in
 * steps of π/8, and reaching π/4 sets state 104. advanceDepth swings the model with a 2 s sine of
 * amplitude origin × angle2. In state 104, the next change of lastInput moves to state 105, which
 * drives the angle from π/4 out to π/2 over 0.3 s, then plays the smash cue and registers slots.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.anim.curve.ValueCache;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public class Quintain extends Mount {

	/**
	 * Direction value of the first swipe of a run; it fixes which way the sine starts.
	 */
	private float	origin;
	/**
	 * Set by a swipe, then overwritten each frame with origin × signAt(phase), so it tracks the
	 * way the swing is currently moving.
	 */
	private float	lastInput;
	private float	elapsed;
	/**
	 * Swing amplitude in radians, in steps of π/8; 0 means not swiped yet.
	 */
	private float	angle2;

	private float	swingAngle;

	public Quintain(GameWorld wrld, int aTypeId, SceneNode dummy) {
		super(wrld, 20067, aTypeId);

		SceneNode container = wrld.getCamera().getEntity(1);
		container.setController(new ValueCache());
		container.setChildAt(0, dummy);
		setModel(container);
	}

	// Swipes in the same direction widen the swing, opposite swipes damp it.
	private boolean handleSwipe(float aDelta) {
		// The first swipe gives π/8. A matching second swipe gives π/4, which isNearTarget
		// accepts, so the state becomes 104. An opposite swipe drops the amplitude by π/8, but not
		// below 0.
		if (angle2 == 0) {
			angle2 = 0.3926991F;
			origin = aDelta;
			lastInput = aDelta;
			elapsed = 0;
		} else if (lastInput == aDelta) {
			angle2 += 0.3926991F;
			if (isNearTarget(angle2))
				setState(104);
		} else if ((angle2 -= 0.3926991F) <= 0.0f)
			angle2 = 0;

		return state == 104;
	}

	private static boolean isNearTarget(float aAngle) {
		float distance = aAngle - 0.7853982F;
		if (distance < 0)
			distance = -distance;

		// True within one degree (π/180) of π/4.
		return distance < 0.017453292F;
	}

	@Override
	protected void advanceDepth(int aDelta) {
		super.advanceDepth(aDelta);

		if (state == 101 || state == 104 || state == 105) {
			elapsed += aDelta / 1000.0f;

			float angle;
			if (state == 105) {
				// After 0.3 s, resetPose plays the smash cue and the slots are registered.
				if (elapsed > 0.3f) {
					resetPose();
					registerSlots();
					angle = 0.0f;
				} else {
					angle = swingAngle;
					final float distance = 0.7853982F;
					float f = distance;
					// f grows from 0 to π/4 along 1 − cos, so the angle goes from π/4 at the start
					// to π/2 at 0.3 s, on the side of the last swing.
					f *= 1.0f - (float) Math.cos(1.5707964F * elapsed / 0.3f);

					final float swing = distance + f;
					angle = angle < 0.0f ? -swing : swing;
				}
			} else {
				// Phase of a 2 s cycle; for example, elapsed 2.5 gives 0.25, the sine's peak.
				float f = elapsed % 2.0f / 2.0f;
				angle = (float) Math.sin(6.2831855F * f) * (origin * angle2);
				float val = lastInput;
				lastInput = origin * signAt(f);
				// In state 104 the finish starts at the next change of lastInput, with elapsed
				// restarted for the 0.3 s finish.
				if (val != lastInput)
					if (state == 104) {
						elapsed = 0.0f;
						setState(105);
					}
			}

			swingAngle = angle;

			Transform nodeTrans = getModel().prepareTransform();
			nodeTrans.reset();

			// The rotation is applied between two opposite shifts of 2.5 on the leaning side, so
			// the model turns about that point rather than its centre.
			if (angle != 0.0) {
				final float xpos = angle < 0.0f ? -2.5f : 2.5f;
				nodeTrans.addComponents(1, xpos, 0, 0);
				nodeTrans.setComponents(1, angle, 0, 0, 1);
				nodeTrans.addComponents(1, -xpos, 0, 0);
			}
		}
	}

	@Override
	public void process(Event aEvent) {
		super.process(aEvent);

		if (!aEvent.consumed)
			if (state == 101) {
				if (aEvent.type == 128) {
					Pointer p = ((PointerEvent) aEvent).getPointer();
					if (!p.isCancelled()) {
						final float x = p.getFilteredVelocity(0);
						final float y = p.getFilteredVelocity(1);
						// Needs |x| above 0.125, a horizontal swipe, and an amplitude not yet at
						// the target.
						if (Math.abs(x) > 0.125F) {
							if (isHorizontalSwipe(x, y) && !isNearTarget(angle2)) {
								final float angle = sign(x);
								final int slot = x < 0 ? 0 : 1;
								// Combo hit 1 when this swipe reaches the target, otherwise 0; it
								// shows in slot 0 for a left swipe and slot 1 for a right one.
								if (handleSwipe(angle))
									game.showComboHit(this, 1, slot);
								else
									game.showComboHit(this, 0, slot);
								p.cancel();
							}
						}
					}
				}
				aEvent.consume(this);
			}
	}

	@Override
	protected void placeAt(Vec3 pos) {
		snapTo(getModel(), pos);
	}

	@Override
	protected void resetPose() {
		playCue(1.0f, game.findLayer().smash);
	}

	@Override
	public void init() {
		super.init();

		elapsed = 0;
		angle2 = 0;
		origin = 0;
		lastInput = 0;
		getModel().prepareTransform().reset();
	}

	@Override
	public Spline getAnimation() {
		// Before any swipe this returns the default spline. Afterwards it returns an east or west
		// hint only after more than 2 s of swinging, while lastInput equals origin and the target
		// is not reached.
		Spline anim = null;
		if (angle2 == 0)
			anim = getSpline();
		else if (!isNearTarget(angle2) && lastInput == origin && elapsed > 2.0f)
			if (lastInput == -1)
				anim = UvConstants.eastUv;
			else
				anim = UvConstants.westUv;
		return anim;
	}

	@Override
	void prepare() {
		super.prepare();
		resetPose();
	}

}
