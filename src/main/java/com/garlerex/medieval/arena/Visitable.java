package com.garlerex.medieval.arena;

import com.nornetor.world.entity.SceneNode;

/**
 * Something that can visit the spawner.
 */
interface Visitable {

    public void visit(Spawner spawner);

    /**
     * The same visit, with a scene node passed along.
     */
    public void visit(Spawner spawner, SceneNode node);
}
