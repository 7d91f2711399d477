/*
 * An actor that travels along a rider Mover's path. In state 101 it advances by its speed plus the
 * rider's rate, follows the path position, and turns toward the path direction. At the path end it
 * may call onFinish, then it destroys itself. A vertical swipe during a boost launches it into
 * state 102. In that state it squashes over 100 depth units, spawns a dropper and adds a bonus.
 * Every frame, child 1 is placed around it using the angle shared by all mounts. attachRider must
 * run before any state-101 frame, because that branch reads the rider.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.Vec3Element;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * Generic riding
 */
abstract public class Mount extends Actor {
    /**
     * The path source, set by attachRider. It is dereferenced on every active frame and in
     * remaining.
     */
    protected Mover rider;
    /**
     * Distance along the rider's path. It is clamped to the path length so that reaching the end
     * compares exactly equal.
     */
    protected float progress;

    /**
     * Captured by launch and read by the state-102 squash animation.
     */
    private int launchType;
    private float startY, launchHeight;

    private final AttackProfile data;

    /**
     * Static, so every mount uses one angle. setAngle updates the cosine and sine together so the
     * three stay consistent.
     */
    private static float angle, cosAngle, sinAngle;

    public Mount(GameWorld gameWorld, int priority, int initialState) {
        super(gameWorld, priority, initialState);

        // The profile is found by priority and initial state. The cast requires the world to be a
        // GameArena.
        data = ((GameArena) gameWorld).findNode(priority, initialState);

        initChildrenWithMode(getMaxSpeed(), false);
        addFlags(16777216);

        setBits(2, 128);

        getLayer();
    }

    static void setAngle(float angle) {
        Mount.angle = angle;
        Mount.cosAngle = (float) Math.cos(Mount.angle);
        Mount.sinAngle = (float) Math.sin(Mount.angle);
    }

    /**
     * Zero and negative zero both give 1, since neither is below 0.0f.
     */
    protected static float sign(float f) {
        return f < 0.0f ? -1 : 1;
    }

    /**
     * Mirrors sign: zero gives -1.
     */
    protected static float oppositeSign(float f) {
        return f < 0.0f ? 1 : -1;
    }

    public int computeIndex(SceneNode cookie, int layer) {
        return 1;
    }

    @Override
    public SceneNode setChildAt(int index, SceneNode node) {
        // Index 0 tags the incoming node. Index 1 changes this actor's own bits only when both the
        // node and a model exist.
        if (index == 0) {
            if (node != null) {
                node.setBits(2, 1280);
            }
        } else if (index == 1) {
            if (node != null && getModel() != null) {
                setBits(2, 512);
                clearBits(2, 256);
            }
        }

        return super.setChildAt(index, node);
    }

    @Override
    protected void advanceDepth(int idleTime) {
        super.advanceDepth(idleTime);

        switch (state) {
            case (100): {
                break;
            }

            // Launched: shrink away over time, then remove

            case (102): {
                // Example: depth 50 gives t 0.5, so the height scale is 0.5. Past depth 100 the
                // actor is destroyed.
                float t = getDepth() / 100.0f;

                if (t > 1.0f) {
                    destroy();
                    break;
                }

                Transform transform = prepareTransform();
                float squash = 1.0f - t;
                Vec3 pos = scratchPos;

                transform.scaleBy(1.0f, squash, 1.0f);
                transform.getVector(pos);

                if (launchType == 16) {
                    pos.y = startY;
                } else {
                    // With launchHeight 10, startY 0 and squash 0.5, y becomes (10 - 5) / 2 = 2.5.
                    // Type 16 keeps y at startY instead.
                    pos.y = (launchHeight - squash * launchHeight) / 2.0f + startY;
                }

                transform.setVector(pos);
                break;
            }

            // If the instance isn't advancing, we shouldn't do anything

            default: {
                if (isActive(state)) {
                    // Milliseconds to seconds. At 33 ms with speed 2 and rider rate 0, progress
                    // grows by 0.066.
                    float t = (float) idleTime / 1000f;

                    float xz = getSpeed() + rider.getRate();
                    float total = rider.getLength();

                    // While rageTimer is nonzero, progress is frozen, but the position below is
                    // still refreshed.
                    if (game.rageTimer == 0) {
                        progress += xz * t;

                        if (progress > total) {
                            progress = total;
                        }
                    }

                    // Damage via onFinish applies only when the game state is 2. Reaching the end
                    // always destroys the mount.
                    if (progress == total) {
                        if (game.getState() == 2) {
                            onFinish();
                        }

                        destroy();
                    } else {
                        Vec3Element transform = (Vec3Element) prepareTransform();

                        Vec3 pos = scratchPos;
                        Vec3 dir = scratchDir;

                        rider.computeTransform(progress, pos, dir);

                        transform.setVector(pos);

                        if (hasAllFlags(16777216)) {
                            // The heading is atan2(dir.x, -dir.z) plus a quarter turn, approached
                            // at no more than pi radians per second.
                            turnToward(transform,
                                    MathUtils.atan2(dir.x, -dir.z) + 1.5707964f,
                                    3.1415927f, t
                            );
                        }
                    }
                }

                break;
            }
        }

        SceneNode s = getChild(1);

        if (s != null) {
            // Example: both boxes 2 wide and 2 deep give sz = 8 * 0.225 = 1.8, so child 1 sits 1.8
            // units away at the shared angle.
            AxisBox b = getBounds(),
                    b_ = s.getBounds();

            float w = b.getWidth(),
                    sz = (b.getDepth() + w + b_.getWidth() + b_.getDepth()) * 0.225f,
                    x = cosAngle * sz,
                    z = sz * sinAngle;

            Transform t = s.prepareTransform();

            t.setTranslation(x, height(), z);
            t.setComponentValue(1, 1.5707964f - angle);

            invalidate();
        }
    }

    /**
     * Scales y by 1 + a * sin(2π · (depth mod period) / period). Period 1000, depth 250 and a 0.1
     * give a scale of 1.1.
     */
    protected void swing(int period, float a) {
        prepareTransform()
                .scaleBy(1, (float) Math.sin(
                                (float) (getDepth() % period) / period * 6.2831855f) * a + 1, 1
                );
    }

    /**
     * Offsets y by speedFor(ratio) times amount. amount is then reused for the squash, which lies
     * between -its/2 and its/2. Ratio 0.5 with its 0.2 gives x scale 0.9 and y scale 1.1.
     */
    protected void bob(int period, float amount, float its) {
        Transform transform = prepareTransform();
        float ratio = (float) getDepth() % period / period;

        transform.getVector(this.scratchPos);

        this.scratchPos.y += ShapeFactory.speedFor(ratio) * amount;

        transform.setVector(this.scratchPos);

        // Squash and stretch

        amount = (float) Math.sin(ratio * 3.1415927f) * its - its / 2;
        transform.scaleBy(1 - amount, amount + 1, 1);
    }

    /**
     * Leaving state 101 stops path travel. The position and height are captured first, so state
     * 102 animates from the current spot.
     */
    protected void launch(int type, int bonus) {
        setState(102);

        fillPosition(this.scratchPos);

        this.launchType = type;
        this.startY = this.scratchPos.y;
        this.launchHeight = getBounds().getHeight();

        Dropper dropper = (Dropper) getArena().spawnNode(20023, 0, this);

        // yon is the distance from the start height down to y = 0. Type 32 pushes down by yon less
        // half the height and raises the dropper's start by half the height. Other types push up
        // by yon.
        float yon = 0.0f - startY;

        if (type == 32) {
            dropper.pushDownward(yon - (this.launchHeight) * 0.5f);
            this.scratchPos.y += (this.launchHeight) * 0.5f;
        } else {
            dropper.pushUpward(yon);
        }

        dropper.prepareTransform().setVector(this.scratchPos);

        game.attachChild(3, dropper);
        game.addBonus(bonus);
    }

    /**
     * Restarts travel at distance 0 and snaps to the path start. A null tangent skips the
     * direction lookup.
     */
    public void attachRider(Mover rider) {
        this.rider = rider;

        Transform t = prepareTransform();

        progress = 0;

        rider.computeTransform(progress, scratchPos, null);

        t.setVector(scratchPos);
    }

    @Override
    public void process(Event event) {
        super.process(event);

        // Applies only during a boost while in state 101. Every such event is consumed, even when
        // it is not a swipe.
        if (!event.consumed && game.boostTimer > 0 && state == 101) {
            if (event.type == 128) {
                Pointer p = ((PointerEvent) event).getPointer();

                if (!p.isCancelled()) {
                    float ftt = p.getFilteredVelocity(0), ftp = p
                            .getFilteredVelocity(1);

                    // Needs vertical filtered velocity above 0.8333333 and a vertical swipe. The
                    // bonus is the profile's chance value.
                    if (Math.abs(ftp) > 0.8333333f
                            && isVerticalSwipe(ftt, ftp)) {
                        launch(16, getIndex());
                        game.showComboHit(this, 1, 3);

                        // Once cancelled, the pointer fails the check above for later events.
                        p.cancel();
                    }
                }
            }

            event.consume(this);
        }
    }

    /**
     * Rotates component 1 toward the target by at most w times t_, without overshooting, and wraps
     * the result into [0, 2π). Example: y 0, target 1, w π and t_ 0.1 give a step of 0.314. The
     * method returns true once the exact target is reached.
     */
    protected boolean turnToward(Transform t, float target, float w, float t_) {
        float y = t.getOffset(1);

        if (y != target) {
            float sign = MathUtils.angleDelta(y, target), delta;

            if (sign < 0) {
                delta = (-w * t_);

                if (delta < sign) {
                    delta = sign;
                }
            } else {
                delta = (w * t_);

                if (delta > sign) {
                    delta = sign;
                }
            }

            y = MathUtils.wrapValue(y + delta, 0.0f, 6.2831855f);

            t.setComponentValue(1, y);
        }

        return (y == target);
    }

    /**
     * Only state 101 counts as travelling along the path.
     */
    protected boolean isActive(int state) {
        switch (state) {
            case 101: {
                return (true);
            }

            default: {
                return (false);
            }
        }
    }

    public boolean accepts(int hash) {
        return (true);
    }

    @Override
    protected void destroy() {
        // Child 1 is detached and handed to the arena cache before the base destroy.
        SceneNode s = removeChildAt(1);

        if (s != null) {
            getArena().cacheEntity(s);
        }

        super.destroy();
    }

    protected int getMaxSpeed() {
        return 2;
    }

    public final AttackProfile getData() {
        return data;
    }

    @Override
    public void init() {
        super.init();

        // 12582912 includes the 8388608 bit set by onFinish, so init clears it. The 16777216
        // turning flag from the constructor is kept.
        removeFlags(12582912);
        setBits(2, 256);
        clearBits(2, 512);

        setState(101);
    }

    protected int getIndex() {
        return this.data.chance;
    }

    protected int getOffset() {
        return this.data.range;
    }

    /**
     * Marks the finish flag and deals the profile's range value as damage.
     */
    protected void onFinish() {
        addFlags(8388608);
        game.takeDamage(getOffset());
    }

    /**
     * The profile's recharge value scaled by the level multiplier. The rider rate is not included.
     */
    public final float getSpeed() {
        return (data.recharge) * EnemyCatalog.damageMultiplier(game.level);
    }

    /**
     * Seconds left at getSpeed alone. Length 100, progress 40 and speed 2 give 30 s, or 30000 ms.
     * A zero speed gives Infinity, which the int cast turns into Integer.MAX_VALUE.
     */
    protected final float remaining() {
        return (rider.getLength() - progress)
                / getSpeed();
    }

    protected final int remainingMillis() {
        return (int) (remaining() * 1000);
    }

    /**
     * The vertical offset used when placing child 1.
     */
    protected float height() {
        return 5.0f;
    }

    void prepare() {
        /* nothing to do */
    }
}
