package com.nornetor.world.anim;

/**
 * Marks a scene node that is animated; SceneNode gives such nodes flag 2048 when they are made.
 */
public interface Animatable {
}
