/*
 * Fills applyFilter's target from a box stored by setBounds and leaves the clip box unused.
 */
package com.nornetor.engine.entity.group;

import com.nornetor.geometry.AxisBox;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * A container whose bounds are a fixed box, whatever its children cover.
 */
public class ContainerEntity extends SceneNode
{
    private final AxisBox fixedBounds = new AxisBox();

    public ContainerEntity(GameWorld world, int schema, int type)
    {
        super(world, schema, type);
    }

    public void setBounds(AxisBox bounds)
    {
        // The node keeps its own box, so the caller may reuse bounds afterwards.
        fixedBounds.copyFrom(bounds);
        invalidate();
    }

    @Override
    protected AxisBox applyFilter(AxisBox target, AxisBox clip)
    {
        // Before any setBounds call, this copies a newly constructed AxisBox.
        target.copyFrom(fixedBounds);
        return target;
    }
}
