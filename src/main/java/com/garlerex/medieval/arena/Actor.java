package com.garlerex.medieval.arena;

import com.nornetor.b.core.Ready;
import com.nornetor.geometry.Spline;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.anim.HasRootView;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.EntityConsumer;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * Base of every enemy, part and prop of a level. Child 0 holds the model. A defeated actor or a
 * part knocked off it flies: it moves from a start to an end point over an arc, turning as it
 * goes, and is then removed.
 */
public class Actor extends ActorEntity implements EntityConsumer, Ready, HasRootView {
	/**
	 * Length of every flight in ms.
	 */
	private static final int FLIGHT_TIME = 1000;

	/**
	 * The running level, handed over by the arena when the actor is made.
	 */
	protected LevelScene game;

	/**
	 * Scratch vectors. Their contents last only until the next call that fills them.
	 */
	protected final Vec3 position = new Vec3(), offset = new Vec3(), scratchPos = new Vec3(), scratchDir = new Vec3();

	private final Vec3 flightStart = new Vec3(), flightEnd = new Vec3();
	private float flightHeight;
	/**
	 * Time into the current flight, or -1 when the actor is not flying.
	 */
	private int flightTime = -1;
	private float spinAngle, spinX, spinY, spinZ;

	public Actor(GameWorld world, int group, int type) {
		super(world, group, type);
	}

	@Override
	public void accept(ActorEntity level) {
		game = (LevelScene) level;
	}

	public final GameArena getArena() {
		return (GameArena) getPool();
	}

	/**
	 * Gives the actor its slot for a model, once.
	 */
	public final void setup() {
		if (getChildren() == null)
			initChildrenWithMode(1, false);
	}

	public void setModel(SceneNode model) {
		setChildAt(0, model);
	}

	public final SceneNode getModel() {
		return getChild(0);
	}

	/**
	 * The model: a carrier (flag 512, see Mount.setChildAt) is hit through it alone.
	 */
	@Override
	public final SceneNode getRootView() {
		return getChild(0);
	}

	/**
	 * The gesture hint shown for this actor, or null when there is none.
	 */
	public Spline getAnimation() {
		return null;
	}

	/**
	 * The hint for a sideways swipe.
	 */
	protected final Spline getSpline() {
		return UvConstants.westUv;
	}

	/**
	 * How hard the actor is to push, 1 by default.
	 */
	public float getResistance() {
		return 1f;
	}

	/**
	 * How far the actor reaches out beyond its model, none by default.
	 */
	protected float getReach() {
		return 0f;
	}

	/**
	 * Delay before the actor acts, none by default.
	 */
	public int getDelay() {
		return 0;
	}

	/**
	 * Fills out with the actor's position in the level.
	 */
	public final void fillPosition(Vec3 out) {
		Transform t = getWorldTransform();
		(t != null ? t : getTransform()).getVector(out);
	}

	/**
	 * False once the actor is done, so the layer holding it lets it go.
	 */
	public boolean isReady() {
		return state != 1;
	}

	/**
	 * State 1 marks the actor inactive; the level then takes it out of its layer.
	 */
	protected void destroy() {
		setState(1);
	}

	/**
	 * Called when the actor is done: it is removed together with the parts that subclasses
	 * release through detach.
	 */
	protected void registerSlots() {
		destroy();
	}

	/**
	 * Takes the part out of the slot and hands it back to the arena for reuse.
	 */
	protected final void detach(int slot) {
		SceneNode part = removeChildAt(slot);
		if (part != null)
			getArena().cacheEntity(part);
	}

	protected final void setChildFlags(int slot, int flags) {
		getChild(slot).setBits(2, flags);
	}

	/**
	 * Whether value is past threshold on the threshold's side of zero.
	 */
	protected static boolean exceeds(float value, float threshold) {
		return threshold < 0f ? value < threshold : value > threshold;
	}

	protected static boolean isHorizontalSwipe(float x, float y) {
		return Math.abs(x) > Math.abs(y);
	}

	protected static boolean isVerticalSwipe(float x, float y) {
		return Math.abs(y) > Math.abs(x);
	}

	/**
	 * 1 in the first half of a cycle, -1 in the second: the sign of a sine at phase.
	 */
	protected static float signAt(float phase) {
		return phase < 0.5f ? 1f : -1f;
	}

	/**
	 * Distance along x from x to the edge of the view at depth z, on the left or the right.
	 */
	protected final float computeReach(float x, float z, boolean left) {
		float edge = game.viewHalfExtent(z);
		return (left ? -edge : edge) - x;
	}

	/**
	 * Starts a flight from (x, y, z) to (endX, y, endZ) that rises height at its middle. The actor
	 * leaves state 101, so it takes no more input.
	 */
	protected final void sweep(float x, float y, float z, float endX, float endZ, float height) {
		flightStart.setValues(x, y, z);
		flightEnd.setValues(endX, y, endZ);
		flightHeight = height;
		flightTime = 0;
		spinAngle = 0f;
		setState(106);
	}

	/**
	 * Knocks the actor away from where it stands, drifting along x with dx.
	 */
	protected final void launch(float dx) {
		fillPosition(position);
		sweep(position.x, position.y, position.z, position.x + dx * 20f, position.z - 40f, 15f);
	}

	/**
	 * Knocks the actor over where it stands, falling towards dx.
	 */
	protected final void setLean(float dx) {
		fillPosition(position);
		sweep(position.x, position.y, position.z, position.x + dx * 20f, position.z - 20f, 10f);
	}

	/**
	 * Turns the actor by angle radians about the axis over the rest of its flight.
	 */
	protected final void spin(float angle, float x, float y, float z) {
		spinAngle = angle;
		spinX = x;
		spinY = y;
		spinZ = z;
	}

	/**
	 * Moves a part of this actor into layer of the level, where it stays, and throws it off to
	 * the left or the right.
	 */
	protected final void attachSide(Actor part, int layer, boolean left) {
		fillPosition(position);
		part.getTransform().getVector(scratchPos);
		position.add(scratchPos);
		if (part.getParent() == this)
			detachChild(part);
		part.prepareTransform().setVector(position);
		game.attachChild(layer, part);
		part.sweep(position.x, position.y, position.z, position.x + (left ? -15f : 15f), position.z, 10f);
	}

	/**
	 * Plays the sound of the level's sound bank with the given chance.
	 */
	protected final void playCue(float chance, int sound) {
		if (Math.random() < chance)
			game.findLayer().playSoundAt(sound);
	}

	/**
	 * Where the gesture hint points at this actor: its position unless a subclass names a part.
	 */
	protected void placeAt(Vec3 pos) {
		fillPosition(pos);
	}

	/**
	 * Puts the actor back in its rest pose; nothing by default.
	 */
	protected void resetPose() {
	}

	/**
	 * Spawns an effect of the arena where this actor stands, into layer of the level, or into the
	 * effects layer 6 for -1.
	 */
	protected final SceneNode spawnChild(int group, int type, int layer) {
		SceneNode child = getArena().spawnNode(group, type, this);
		fillPosition(position);
		child.prepareTransform().setVector(position);
		game.attachChild(layer == -1 ? 6 : layer, child);
		return child;
	}

	/**
	 * Fills pos with the position of node, a part of this actor, in the level.
	 */
	protected final void snapTo(SceneNode node, Vec3 pos) {
		fillPosition(pos);
		node.getTransform().getVector(scratchPos);
		pos.add(scratchPos);
	}

	/**
	 * Runs the flight, if any, after the base update; a finished flight releases the actor.
	 */
	@Override
	protected void advanceDepth(int delta) {
		super.advanceDepth(delta);

		if (flightTime >= 0) {
			int last = flightTime;
			flightTime = Math.min(flightTime + delta, FLIGHT_TIME);
			float t = (float) flightTime / FLIGHT_TIME;

			Transform transform = prepareTransform();
			scratchPos.setValues(flightStart.x + (flightEnd.x - flightStart.x) * t,
					flightStart.y + flightHeight * 4f * t * (1f - t),
					flightStart.z + (flightEnd.z - flightStart.z) * t);
			transform.setVector(scratchPos);
			if (spinAngle != 0f)
				transform.setComponents(1, spinAngle * (flightTime - last) / FLIGHT_TIME, spinX, spinY, spinZ);

			if (flightTime == FLIGHT_TIME) {
				flightTime = -1;
				registerSlots();
			}
		}
	}
}
