/*
 * Accepts only this package's SceneNodes that own a child list and either carry flag 8388608
 * (isSkipped) or are TouchGroups.
 */
package com.nornetor.b.ak.scene;

import com.nornetor.b.core.AcceptAll;

class NodeFilter extends AcceptAll
{
    @Override
    public boolean accepts(Object o)
    {
        return o instanceof SceneNode
            && ((SceneNode) o).hasChildren()
            && (((SceneNode) o).isSkipped()
                || o instanceof TouchGroup);
    }
}
