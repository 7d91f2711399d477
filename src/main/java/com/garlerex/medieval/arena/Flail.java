/*
 * An arena mount whose head hangs at a vertical offset that swipes pull around. In state 101,
 * process marks the frame as struck and moves offset to the pointer. advanceDepth then either
 * eases offset back to its rest value of 10, or, if the head is pulled to 1 or below or held below
 * 8 for 750 ms, switches to state 103. State 103 lifts the head linearly toward offset 60 over 800
 * ms, and on arrival registerSlots detaches children 2 to 5, which init creates.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.render.anim.curve.CurveFactory;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.math.MathUtils;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.world.entity.GameWorld;

public class Flail extends Mount {

	/**
	 * Vertical displacement of the head: 10 is rest, and 60 ends the finishing lift.
	 */
	private float	offset;
	private float	startOffset;
	private float	targetOffset;
	/**
	 * Milliseconds since the current phase began; each branch that starts a new phase resets it.
	 */
	private int		elapsed;
	/**
	 * Set by process for a matching pointer event and cleared at the end of every state-101 frame,
	 * so it only marks the current frame.
	 */
	private boolean	struck;

	/**
	 * Arm angle in radians, turned toward targetAngle at π radians per second.
	 */
	private float	armAngle;
	private float	targetAngle;

	public Flail(GameWorld aWorld, int aTypeId) {
		super(aWorld, 20070, aTypeId);
	}

	private void setTint(int aColor) {
		((TintedSprite) getChild(5).getChild(0)).setArgb(0, aColor);
	}

	private void setTargetAngle(float aAngle) {
		targetAngle = aAngle;
	}

	private void applyArmAngle(float aAngle) {
		// Children 3 and 4 get opposite angles so the arms mirror each other.
		getChild(3).prepareTransform().setComponents(1, aAngle, 0, 0, -1);
		getChild(4).prepareTransform().setComponents(1, -aAngle, 0, 0, -1);
	}

	@Override
	protected void advanceDepth(int aDelta) {
		super.advanceDepth(aDelta);

		elapsed += aDelta;

		if (state == 103) {
			// Linear lift: from offset 5, after 400 ms offset is 5 + 55 × 0.5 = 32.5, and it
			// reaches 60 at 800 ms.
			offset = startOffset + (targetOffset - startOffset) * elapsed / 800.0F;
			// Reaching 60 hands over to registerSlots; until then the mount follows the rider path
			// with the offset added on y.
			if (offset >= 60.0F)
				registerSlots();
			else {
				rider.computeTransform(progress, position, null);
				position.y += offset;
				prepareTransform().setVector(position);

				// Turn for this frame at 5π radians per second; for example, a 16 ms frame gives
				// about 0.25.
				final float f = 15.707964F * (aDelta / 1000.0F);
				getChild(2).prepareTransform().setComponents(1, f, 0.0F, 1.0F, 0.0F);
				getChild(3).prepareTransform().setComponents(1, f, 0.0F, 1.0F, 0.0F);
				getChild(4).prepareTransform().setComponents(1, f, 0.0F, 1.0F, 0.0F);
			}
		} else if (state == 101) {

			if (struck) {
				// Held below 8, the head turns red. At offset 1 or less, or after 750 ms of
				// continuous struck frames, the flail finishes.
				if (offset < 8.0F) {
					setTint(0xFFFF0000);
					if (offset <= 1.0F || elapsed >= 750) {
						startOffset = offset;
						targetOffset = 60.0F;
						elapsed = 0;
						setTargetAngle(0.7853982F);

						setState(103);
						game.showComboHit(this, 1, 13);
						if (MathUtils.randomFloat() < 1.0F)
							game.findLayer().playSoundAt(game.findLayer().spiderKilled);
					}
				} else {
					// Above 8 the hold timer starts over.
					setTint(0xFFFFFFFF);
					elapsed = 0;
				}

				if (state != 103)
					setTargetAngle(0.7853982F);
			} else {
				setTint(0xFFFFFFFF);
				// The first unstruck frame after a pull retargets rest offset 10 with a raised
				// arm. Later frames ease back over 250 ms and restore the normal arm angle on
				// arrival.
				if (targetOffset == 10.0F) {
					if (offset == targetOffset)
						elapsed = 0;
					else {

						// For example, 125 ms into the ease gives progress 0.5 on the quarter-sine
						// curve.
						final float progress = elapsed / 250.0F;
						if (progress < 1.0F) {
							final float f = progress;
							offset = startOffset + (targetOffset - startOffset) * CurveFactory.quarterSine(f);
						} else {
							offset = targetOffset;
							startOffset = offset;
							elapsed = 0;
							setTargetAngle(0.7853982F);
						}
					}
				} else {
					startOffset = offset;
					targetOffset = 10.0F;
					elapsed = 0;
					setTargetAngle(1.335177F);
				}
			}

			if (armAngle != targetAngle) {
				// Clamped so the arm never passes targetAngle in either direction.
				final float degreesPerMs = aDelta / 1000.0F * 3.1415927F;
				if (armAngle < targetAngle)
					armAngle = MathUtils.clampFloat(armAngle + degreesPerMs, armAngle, targetAngle);
				else
					armAngle = MathUtils.clampFloat(armAngle - degreesPerMs, targetAngle, armAngle);
			}

			// While struck, the arms shake on a 125 ms triangle wave of up to about 0.55 radians;
			// otherwise they sway on a 1 s sine of about 0.03.
			final float defaultArmAngle = struck ? MathUtils.triangleWave(getElapsed() % 125 / 125.0F) * 0.5497787F
					: (float) Math.sin(getElapsed() % 1000 / 1000.0F * 6.2831855F) * 0.03141593F;
			final float angle = armAngle + defaultArmAngle;
			applyArmAngle(angle);

			Transform nodeTrans = prepareTransform();
			// A 1 s triangle bob of up to 0.2 is added on top of offset.
			float off = MathUtils.triangleWave(getElapsed() % 1000 / 1000.0F) * 0.19999999F;

			nodeTrans.getVector(position);
			position.y += offset + off;
			nodeTrans.setVector(position);
			struck = false;
		}
	}

	@Override
	public void process(Event aEvent) {
		super.process(aEvent);

		if (!aEvent.consumed) {
			// Input is ignored once the finishing lift has targeted 60.
			if (state == 101 && targetOffset != 60.0f) {
				// Any event matching the mask marks the frame struck, even a cancelled pointer or
				// one without a swipe.
				if ((aEvent.type & 0x290) != 0) {
					Pointer p = ((PointerEvent) aEvent).getPointer();
					if (!p.isCancelled()) {
						float x = p.getFilteredVelocity(0);
						float y = p.getFilteredVelocity(1);
						if (y > 0)
							if (isVerticalSwipe(x, y)) {
								rider.computeTransform(progress, position, null);
								AxisBox ac = getChild(2).getBounds();
								float baseY = position.y;
								float minY = ac.getMin(1);

								p.dispatch(position);
								// offset becomes the pointer's y relative to the path position,
								// minus the centre of child 2's bounds, and is kept no lower than
								// that child's minimum y.
								offset = position.y - baseY - (ac.getMin(1) + ac.getMax(1)) / 2;
								if (offset < minY)
									offset = minY;

								// Start and target both equal offset, so the next unstruck frame
								// begins easing back from here.
								targetOffset = (startOffset = offset);

								if (!p.isCaptured())
									p.setCaptured(true);
							}
					}
					struck = true;
				}
				aEvent.consume(this);
			}
		}
	}

	@Override
	protected boolean intersects(AxisBox box) {
		// The hit box is child 2's overlay extended downward by half its height; for example,
		// height 4 lowers minY by 2. The method always reports a hit.
		box.copyFrom(getChild(2).getShape().getOverlay());
		float growY = box.getHeight() * 1.5F;
		box.minY -= growY - box.getHeight();
		return true;
	}

	@Override
	protected void placeAt(Vec3 pos) {
		snapTo(getChild(2), pos);
	}

	@Override
	protected void registerSlots() {
		super.registerSlots();
		detach(2);
		detach(3);
		detach(4);
		detach(5);
	}

	@Override
	public float getResistance() {
		// The head resists strongly only at the exact rest offset of 10.
		return offset == 10.0F ? 1.5F : 0.001F;
	}

	@Override
	protected int getMaxSpeed() {
		return 6;
	}

	@Override
	public void init() {
		super.init();

		GameArena arena = getArena();
		ChainedSprite chainedSprite = (ChainedSprite) arena.spawnNode(20012, 0, this);
		chainedSprite.setParent(this);
		setChildAt(2, chainedSprite);

		Actor arm0 = (Actor) arena.spawnNode(20013, 0, this);
		Actor arm1 = (Actor) arena.spawnNode(20013, 1, this);

		// arm1 is mirrored on x so it faces arm0.
		arm1.prepareTransform().scaleBy(-1.0F, 1.0F, 1.0F);

		setChildAt(3, arm0);
		setChildAt(4, arm1);

		setChildAt(5, arena.spawnNode(20014, 0, this));

		setTint(0xFFFFFFFF);

		setChildFlags(2, 256);
		// The flail starts at rest offset 10 with no pending ease.
		offset = (startOffset = (targetOffset = 10.0F));

		elapsed = 0;
		targetAngle = 0.7853982F;
		armAngle = targetAngle;
		applyArmAngle(armAngle);

		struck = false;

	}

	@Override
	public Spline getAnimation() {
		return offset == 10.0F ? UvConstants.stretchUv : UvConstants.pointUv;
	}

	@Override
	protected float getReach() {
		return 2.5F;
	}

}
