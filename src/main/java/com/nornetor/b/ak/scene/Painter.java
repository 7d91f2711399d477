package com.nornetor.b.ak.scene;

import com.nornetor.b.core.Node;
import com.nornetor.render.vecmath.Vec3;

/**
 * Both methods receive the parent node of a LayerNode. paint also gets the clip bounds that
 * handlePointer computed.
 */
public interface Painter
{
    boolean accepts(Node node);
    void paint(Node node, Vec3 vec);
}
