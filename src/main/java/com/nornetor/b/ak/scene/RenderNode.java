/*
 * Scene node that renders itself with Vec3.one instead of delegating to its host as
 * SceneNode.renderPass does.
 */
package com.nornetor.b.ak.scene;

import com.nornetor.b.core.Holder;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.geometry.Ray3D;
import com.nornetor.math.scene.RenderUtils;
import com.nornetor.render.vecmath.Vec3;

public class RenderNode extends SceneNode
{
    public RenderNode(GameWorld gameState, int id)
    {
        super(gameState, id);
        // Flag 134217728 is already among the SceneNode constructor's flags (201326608 = 134217728
        // + 67108864 + 16); it makes applyStateNode keep the given StateNode rather than a copy.
        addFlags(134217728);
    }

    public RenderNode(RenderNode source)
    { super(source); }

    /**
     * Ignores path and host node, and renders this node with Vec3.one.
     */
    @Override
    public void renderPass(Ray3D path, float delta, Holder results)
    {
        RenderUtils.renderWithAlpha(this, Vec3.one, delta, results, 0);
    }

    @Override
    public Object copy()
    { return new RenderNode(this); }
}
