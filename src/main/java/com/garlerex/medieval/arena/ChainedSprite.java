/*
 * Wraps a given scene node as this actor's model. Any event the actor leaves unconsumed is passed
 * on to an optional parent actor, which is set through setParent.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public class ChainedSprite extends Actor {
    private Actor parent;

    public ChainedSprite(GameWorld gameWorld, int topic, int z, SceneNode node) {
        super(gameWorld, topic, z);
        setBits(2, 384);

        setup();

        setModel(node);

        getLayer().setFlagBits(7152);
    }

    void setParent(Actor parent) {
        // Referenced parent
        this.parent = parent;
    }

    @Override
    public void process(Event e) {
        super.process(e);

        // Pass unhandled events on to the parent

        if (!e.consumed) {
            // With no parent set, an unconsumed event simply stops here.
            if (parent != null) {
                parent.process(e);
            }
        }
    }
}
