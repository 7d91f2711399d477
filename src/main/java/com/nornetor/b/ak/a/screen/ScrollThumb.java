/*
 * Bar along one axis whose child 1 is the movable thumb, sized and placed from a Scroller.
 * setSliderModel must be called before layout or animation. updateMetrics turns the model's range
 * and position into trackLength, thumbLength and maxOffset, and updateThumbPosition maps maxOffset
 * onto the bar's size along axisIndex. advanceDepth steps the model each frame and moves between
 * states 2 and 4 as it becomes ready or stops being ready.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.world.entity.GroupEntity;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.geometry.AxisBox;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.render.anim.Scroller;
import com.nornetor.ui.screen.WidgetScreen;

/**
 * A scroll bar containing a slider model
 */
public class ScrollThumb extends GroupEntity
{
    private static final Vec3 scratchVector = new Vec3();

    private Scroller sliderModel;

    private float trackLength;
    private float thumbLength;
    private float maxOffset;

    private int axisIndex = 0;

    public ScrollThumb(WidgetScreen screen)
    {
        super(screen, 500);
        setBits(2, 32);
        initChildrenWithMode(2, true);
        setChildAt(1, (SceneNode) screen.newObjectOfTypeOnly(501));
    }

    private void updateMetrics(float updateStage)
    {
        final float value = sliderModel.getPosition();
        final float minValue = sliderModel.getMinValue();
        // Model range minus bar size: min 0, max 300 and a 100-long bar give trackLength 200.
        trackLength = Math.abs(sliderModel.getMaxValue() - minValue - updateStage);
        thumbLength = updateStage;
        maxOffset = Math.abs(value - minValue);
    }

    private void updateThumbPosition(float rangeLength)
    {
        final SceneNode thumb = getChild(1);
        // Proportional mapping: trackLength 200, maxOffset 50 and rangeLength 100 move the thumb
        // 25 along the axis.
        final float thumbOffset = (maxOffset * rangeLength) / trackLength;
        thumb.prepareTransform().setComponentValue(axisIndex, thumbOffset);
    }

    @Override
    protected int getInitialState()
    {
        int state = this.state;
        return 0;
    }

    @Override
    protected void advanceDepth(int msec)
    {
        super.advanceDepth(msec);
        sliderModel.advance(msec);
        // Enters state 2 while the model is ready, and drops to 4 when it stops being ready after
        // having been in 2.
        if (sliderModel.isReady())
        {
            if (state != 2)
            {
                setState(2);
            }

            updateMetrics(getBounds().getSize(axisIndex));
            updateThumbPosition(getBounds().getSize(axisIndex));
        }
        else if (state == 2)
        {
            setState(4);
        }
    }

    public final void setSliderModel(Scroller model)
    {
        sliderModel = model;
    }

    @Override
    protected void onBounds(final AxisBox bounds)
    {
        updateMetrics(bounds.getSize(axisIndex));
        // obtain and recycle bracket a pooled temporary box, so trackBox must not be kept after
        // recycle.
        final AxisBox trackBox = AxisBox.obtain();
        trackBox.copyFrom(bounds);
        float totalLength = bounds.getSize(axisIndex);
        // With the numbers above: 100 * 100 / 200 gives a 50-long thumb.
        float thumbSize = (thumbLength * totalLength) / trackLength;
        trackBox.setMin(axisIndex, 0);
        trackBox.setMax(axisIndex, thumbSize);
        getChild(1).updateBounds(trackBox);
        AxisBox.recycle();
        updateThumbPosition(totalLength);
    }

    @Override
    protected void onStateChanged(int width, int height)
    {
        super.onStateChanged(width, height);
        // The second argument becomes the thumb's state.
        getChild(1).setState(height);
    }

    public void setAxisIndex(int axisIndex)
    {
        this.axisIndex = axisIndex;
    }

    public final Scroller findLayer()
    {
        return sliderModel;
    }

    float refreshChildren()
    {
        // Fixed thickness that DualScrollBar reserves for each visible bar.
        return 5f;
    }
}
