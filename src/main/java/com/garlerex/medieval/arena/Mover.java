/*
 * A path-following actor. In init it shifts its spline so the first point sits at the origin and
 * moves its own transform to that point. computeTransform then maps a distance along the path to
 * world space by adding the transform's translation back.
 */
package com.garlerex.medieval.arena;

import com.nornetor.geometry.Spline;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.world.entity.GameWorld;

/**
 * Encapsulates a simple movable path object.
 */
public class Mover extends Actor {
    /**
     * Shared by every instance, so values written here must be read before the next call on any
     * mover.
     */
    protected static final float[] scratch = new float[3], position = new float[3];
    private static final Vec3 tmp = new Vec3();

    private float rate;
    protected final Spline transform;

    public Mover(GameWorld world, int type, int subtype, Spline transform) {
        super(world, type, subtype);
        this.transform = (Spline) transform.copy();
    }

    public void computeTransform(float distance, Vec3 position, Vec3 tangent) {
        // Get a position on the path

        if (tangent == null) {
            this.transform.pointAt(distance, Mover.position, null);
        } else {
            this.transform.pointAt(distance, Mover.position, scratch);
            tangent.readFrom(scratch);
        }

        // Add the parent transform

        position.readFrom(Mover.position);
        // Only the translation is added. The transform's rotation and scale are not applied to
        // path points.
        getTransform().getVector(tmp);
        position.add(tmp);
    }

    public void setRate(float newRate) {
        rate = newRate;
    }

    public final float getLength() {
        return (transform.getLength());
    }

    public final float getRate() {
        return (rate);
    }

    @Override
    public void init() {
        super.init();

        // Move to 0, 0, 0

        transform.getPoint(0, position);
        // Example: a first point of (5, 0, 2) shifts the spline by (-5, 0, -2) and places the node
        // at (5, 0, 2).
        transform.translate(-position[0], -position[1], -position[2]);

        // Transform back to the node's initial position

        this.prepareTransform().setTranslation(position[0], position[1], position[2]);
    }
}
