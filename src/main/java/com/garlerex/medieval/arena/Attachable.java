package com.garlerex.medieval.arena;

import com.nornetor.world.entity.SceneNode;

/**
 * Something that holds an attached scene node.
 */
public interface Attachable {

    /**
     * Sets the attached node; getChild returns the one currently held.
     */
    public void setChild(SceneNode parent);

    public SceneNode getChild();
}
