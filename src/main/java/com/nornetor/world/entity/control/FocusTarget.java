package com.nornetor.world.entity.control;

/**
 * Marks an attachment of an ActorEntity that takes focus; the actor counts those attached.
 */
public interface FocusTarget {
}
