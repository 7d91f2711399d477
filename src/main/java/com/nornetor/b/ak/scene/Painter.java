/*
 * Callback that LayerNode uses to test its host node and to paint it with a clip vector.
 */
package com.nornetor.b.ak.scene;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.render.vecmath.Vec3;

public interface Painter
{
    boolean accepts(SceneNode node);
    void paint(SceneNode node, Vec3 vec);
}
