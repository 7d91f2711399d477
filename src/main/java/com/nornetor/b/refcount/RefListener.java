package com.nornetor.b.refcount;

/**
 * Told by RefUtil before a Refcounted object's count changes.
 */
public interface RefListener
{
    /**
     * Called when the owner retains the object.
     *
     * @param o the new target object.
     */
    public void onRetain(Object o);

    /**
     * Called when the owner releases the object.
     *
     * @param o the existing target object.
     */
    public void onRelease(Object o);
}
