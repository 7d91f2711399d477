package com.nornetor.b.resource;

/**
 * A marker subtype of EntryListener.
 */
public interface DetachListener extends EntryListener
{
}
