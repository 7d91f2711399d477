/*
 * Static helpers that apply a selection to a node's children and enable or disable the layers of a
 * list of nodes.
 */
package com.nornetor.b.ak.scene;

import com.nornetor.array.ObjectArray;
import com.nornetor.engine.node.SelectionTable;
import com.nornetor.world.entity.NodeUtils;

public abstract class ViewHelper
{

    private static final ReceiverFilter defaultSetter = new ReceiverFilter();
    private static final NodeFilter defaultHandler = new NodeFilter();

    private static final ObjectArray selectedObjects = new ObjectArray(8, 16);


    public static void applySelection(SceneNode target, ObjectArray selection) {

        SelectionTable.INSTANCE.setList(selection, defaultSetter);
        NodeUtils.forEachChild(target, SelectionTable.INSTANCE);

    }

    public static void setSelectableAll(ObjectArray children, boolean selectable) {

        // Walks a sparse array until count non-null entries are seen: [a, null, b] visits a at 0,
        // skips 1, visits b at 2 and stops without reading past the last used slot.
        int count = children.getNonNullCount();

        // Empty slots are skipped until every used entry has been visited
        for (int i = 0; count > 0; i++) {

            com.nornetor.world.entity.SceneNode child = (com.nornetor.world.entity.SceneNode) children.get(i);

            if (child != null) {

                SceneNode layer = child.getCurrentLayer();

                // Children with no current layer are counted but left as they are.
                if (layer != null) {
                    layer.setEnabled(selectable);
                }

                count--;

            }

        }

    }

}
