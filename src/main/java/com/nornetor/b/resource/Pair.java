package com.nornetor.b.resource;

/**
 * A simple holder for two objects, with room for an extra result.
 *
 */
public class Pair
{
    private final Object first;
    private final Object second;
    /**
     * Set by whoever handles op 3 from CloudLoader.encrypt; null until then.
     */
    private Object extra;

    public Pair(Object a, Object b)
    {
        first  = a;
        second = b;
    }

    public final Object getFirst()
    {
        return first;
    }

    public void setExtra(Object o)
    {
        extra = o;
    }

    public final Object getSecond()
    {
        return second;
    }

    public final Object getExtra()
    {
        return extra;
    }
}
