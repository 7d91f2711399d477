/*
 * One-dimensional kinetic scroller. Each advance moves the position by the velocity in units per
 * second, reduced by the deceleration, until the position crosses a bound. That bound is the
 * explicit scrollTo target when one is set, otherwise the range end lying in the direction of
 * motion. isReady reports whether it is still moving.
 */
package com.nornetor.render.anim;

import com.nornetor.b.core.Ready;

public class Scroller implements Ready{

    /**
     * Float.NEGATIVE_INFINITY marks "no explicit target".
     */
    protected void resetTo(float x) {
        position = x;
        velocity = 0;
        deceleration = 0;
        targetValue = Float.NEGATIVE_INFINITY;
    }

    /**
     * Velocity 200 over 50 ms moves by 10, and a deceleration of 400 then lowers the velocity to
     * 180. For a range 0 to -300 (span -300), velocity -100 aims at maxValue -300 and velocity
     * +100 aims at minValue 0.
     */
    public void advance(int msElapsed)
    {
        if(velocity == 0f)
        {
            return;
        }
        position += velocity * (msElapsed) / 1000.0f;
        float bound = this.targetValue != Float.NEGATIVE_INFINITY ? this.targetValue : (((velocity < 0 && span < 0)
                || (velocity > 0 && span > 0)) ? maxValue : minValue);
        // On reaching the bound, the position snaps to it exactly, motion stops, and onSettled
        // fires.
        if (reachedTarget(bound, position, velocity)) {
           
            resetTo(bound);
            onSettled();
        } else {
            float dx = deceleration * (msElapsed) / 1000.0f;
            // When the slowdown exceeds the speed, motion stops without reaching a bound, and
            // onSettled is not called.
            if (dx > Math.abs(velocity)) {
                setVelocityWithDecel(0, 0);
            } else {
                if (velocity > 0) {
                    setVelocityWithDecel(velocity - dx, deceleration);
                } else {
                    setVelocityWithDecel(velocity + dx, deceleration);
                }
            }
        }
    }

    /**
     * View 400 with content 1000 gives the range 0 to -600. Content 300 returns offset 50 and a
     * zero range with maxVelocity 0, so every later velocity clamps to 0.
     */
    public float setViewAndContent(float viewSize, float contentSize, float maxSpeed) {
        this.viewSize = viewSize;
        this.contentSize = contentSize;
        float offset = 0f;
        if (contentSize <= viewSize) {
            offset = (viewSize - contentSize) / 2;
            setRange(0, 0, 0);
        } else {
            setRange(0, viewSize - contentSize, maxSpeed);
        }
        return offset;
    }
    
    /**
     * Only the velocity is used, with a fixed deceleration of 400 units per second squared.
     */
    public void fling(float x, float y, float dx)
    {
    	setVelocityWithDecel(dx, 400f);
    }

    /**
     * Resets position and velocity to 0 and clears any target, but keeps the last deceleration.
     */
    public void setRange(float startValue, float endValue, float maxVelocity) {
        this.minValue = startValue;
        this.maxValue = endValue;
        this.targetValue = Float.NEGATIVE_INFINITY;
        this.maxVelocity = maxVelocity;
        span = this.maxValue - this.minValue;
        position = 0;
        velocity = 0;
    }

    /**
     * A velocity of zero never counts as arriving.
     */
    protected boolean reachedTarget(float bound, float x, float dx) {
        return dx < 0 ? x <= bound : (dx > 0 && x >= bound);
    }

    public final float getViewSize() {
        return viewSize;
    }

    protected void onSettled() {
        
    }
    
    @Override
    public final boolean isReady()
    {
    	return velocity != 0;
    }

    /**
     * Clamps to ±maxVelocity: with a maximum of 500, -800 becomes -500.
     */
    public void setVelocityWithDecel(float dx,
            float decel) {
        if (dx < 0) {
            if (dx < -maxVelocity) {
                dx = -maxVelocity;
            }
        } else if (dx > 0) {
            if (dx > maxVelocity) {
                dx = maxVelocity;
            }
        }
        this.velocity = dx;
        this.deceleration = decel;
    }

    /**
     * dx is taken as a speed and its sign is chosen from the direction. The deceleration is 0, so
     * the motion stays at constant speed until the target is crossed.
     */
    public void scrollTo(float x, float dx) {
        if(x == position)
        {
            targetValue = Float.NEGATIVE_INFINITY;
        }
        else
        {
            targetValue = x;
            float decel = 0;
            setVelocityWithDecel(x < position ? -dx : dx, decel);
        }
    }

    public final float getContentSize() {
        return contentSize;
    }

    public final float getMinValue() {
        return minValue;
    }

    public final float getMaxValue() {
        return maxValue;
    }

    public final float getPosition() {
        return position;
    }

    public final float getMaxVelocity() {
        return maxVelocity;
    }

    public final boolean hasRange() {
        return minValue != maxValue;
    }

    private float viewSize, contentSize;
    private float minValue, maxValue;
    private float position;
    private float targetValue;
    private float velocity;
    private float span;
    private float deceleration;
    private float maxVelocity;
}
