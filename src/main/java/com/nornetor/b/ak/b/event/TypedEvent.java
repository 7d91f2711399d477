/*
 * Adds a type field that hides Event.type, so only a reference cast to TypedEvent reads this one.
 */
package com.nornetor.b.ak.b.event;

import com.nornetor.engine.event.Event;

public class TypedEvent extends Event
{
    public int type;
}
