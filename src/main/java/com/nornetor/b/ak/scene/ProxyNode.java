/*
 * Scene node that sends the events it handles to its scene parent. When it has no parent it falls
 * back to SceneNode.handleEvent, which runs the listener and then the host forwarding.
 */
package com.nornetor.b.ak.scene;

import com.nornetor.engine.event.Event;
import com.nornetor.world.entity.GameWorld;

public class ProxyNode extends SceneNode
{
    public ProxyNode(GameWorld gameState, int seed)
    {
        super(gameState, seed);
    }

    public ProxyNode(ProxyNode source)
    { super(source); }

    // Delegates event handling to the parent node when there is one
    @Override
    public void handleEvent(Event pEvent)
    {
        // A non-null parent must be this package's SceneNode, or the cast fails.
        SceneNode parent =
            (SceneNode) getParent();

        if (parent == null)
             super.handleEvent(pEvent);
        else parent.handleEvent(pEvent);
    }

    @Override
    public Object copy()
    { return new ProxyNode(this); }
}
