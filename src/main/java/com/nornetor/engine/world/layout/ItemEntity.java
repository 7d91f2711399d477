package com.nornetor.engine.world.layout;

import com.nornetor.geometry.AxisBox;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

/**
 * A row of items laid out along one axis with a gap; each item takes at least itemSize.
 */
public class ItemEntity extends SceneNode
{
    private int axis;
    private float itemSize;
    private float gap;

    public ItemEntity(GameWorld world)
    {
        super(world, 23);
        // a list group gets its items appended; rows and containers set their own child lists
        initChildren(0, 8, 8);
        // its bounds fit its items, so a scroll bar's content holder takes the content's size
        setBits(2, 128);
    }

    public void setLayout(int axis, float itemSize, float gap)
    {
        this.axis = axis;
        this.itemSize = itemSize;
        this.gap = gap;
        invalidate();
    }

    @Override
    protected void onBounds(AxisBox bounds)
    {
        if (children != null)
        {
            float pos = 0;
            for (int i = 0, n = children.getSize(); i < n; i++)
            {
                SceneNode item = (SceneNode) children.get(i);
                AxisBox b = item != null ? item.getBounds() : null;
                if (b != null)
                {
                    // each item's box starts at the origin across the row, and after the last along it
                    float[] xyz = { -b.minX, -b.minY, -b.minZ };
                    xyz[axis] = pos - b.getMin(axis);
                    item.prepareTransform().setTranslation(xyz[0], xyz[1], xyz[2]);
                    pos += Math.max(b.getSize(axis), itemSize) + gap;
                }
            }
        }
    }
}
