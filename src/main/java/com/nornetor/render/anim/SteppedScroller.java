/*
 * Divides the scroll range into stepCount evenly spaced stops. A fling becomes a constant-speed
 * scrollTo to the neighbouring stop, with positive dx going to the lower index. The snapping flag
 * blocks further flings once a scroll starts, and onSettled clears it again on arrival.
 */
package com.nornetor.render.anim;

public class SteppedScroller extends Scroller
{
private int stepCount;
private int stepIndex = 0;
private boolean snapping = true;

    /**
     * With min 0, max -600 and 4 steps the spacing is -200, so index 2 gives -400. A single step
     * always gives 0 rather than min.
     */
    private float stepPosition(int stepIndex) {

        float x = 0;
        if (stepCount == 1) {

        } else {
            float min = getMinValue();
            float f = (getMaxValue() - min) / (stepCount - 1);
            x = min + f * stepIndex;
        }
        return x;
    }

    /**
     * Jumps to the stop immediately, without animating.
     */
    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
        resetTo(stepPosition(stepIndex));
    }
    
    @Override
    public void fling(float x, float y, float dx) {
        if (snapping)
        {
            if (stepIndex > 0 && dx > 0) {
                stepIndex--;
                scrollTo(stepPosition(stepIndex), getMaxVelocity());
            } else if (stepIndex < stepCount - 1 && dx < 0) {
                stepIndex++;
                scrollTo(stepPosition(stepIndex), getMaxVelocity());
            }
        }
    }
    
    @Override
    public void scrollTo(float x, float value) {
        super.scrollTo(x, value);
        this.snapping = false;
    }
    
    /**
     * The superclass resets the position to 0, so this moves it back onto the current step under
     * the new range.
     */
    @Override
    public void setRange(float startValue, float endValue, float maxVelocity) {
        super.setRange(startValue, endValue, maxVelocity);
        setStepIndex(stepIndex);
    }
    
    @Override
    protected void onSettled()
    {
        snapping = true;
    }
}
