/*
 * Named on/off record; TokenHandler keeps one per key so that each key is activated only once.
 */
package com.nornetor.b.a.requests;

public class Entry
{
    private final String name;
    private boolean active;

    public Entry(final String name)
    {
        this.name = name;
    }

    public final boolean isActive()
    {
        return this.active;
    }

    public void setActive(final boolean active)
    {
        this.active = active;
    }

}
