package com.nornetor.engine.world.layout;

import com.nornetor.array.ObjectArray;
import com.nornetor.geometry.AxisBox;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

/**
 * Places a list of nodes one after another along one axis.
 */
public final class LayoutUtils
{
    private LayoutUtils()
    {
    }

    /**
     * Starts at (x, y, z) and moves along axis (0 x, 1 y, 2 z) by each node's size plus gap.
     * Each node is placed with NodeUtils.applyTransform and the given anchor. Null entries and
     * nodes without bounds are skipped.
     */
    public static void layoutRow(ObjectArray nodes, float x, float y, float z, int axis, float gap, int anchor)
    {
        float[] pos = { x, y, z };
        for (int i = 0, n = nodes.getSize(); i < n; i++)
        {
            SceneNode node = (SceneNode) nodes.get(i);
            AxisBox bounds = node != null ? node.getBounds() : null;
            if (bounds != null)
            {
                NodeUtils.applyTransform(node, pos[0], pos[1], pos[2], anchor);
                pos[axis] += bounds.getSize(axis) + gap;
            }
        }
    }
}
