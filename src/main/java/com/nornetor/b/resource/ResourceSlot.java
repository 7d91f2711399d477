/*
 * Holds one named resource of a given type for a caller, tracking both its bank index and the
 * value it fetched. updateLock(true) acquires the name with flag 1 while no value is held, and
 * tryAcquire later copies the bank's value, retaining it when it is Refcounted. updateLock(false)
 * releases the bank slot and clears both fields. An id of -1 makes every call do nothing.
 */
package com.nornetor.b.resource;

import com.nornetor.b.refcount.Refcounted;

/**
 * Just a slot to put a resource.
 *
 */
public class ResourceSlot
{
    private int    bankIndex  = -1;
    private int    id;
    private Object value;

    private String slotName;

    public ResourceSlot(int rc, String name)
    {
        id = rc;
        slotName = name;
    }

    public final Object getValue()
    {
        return value;
    }
    
    public void setValue(Object v)
    {
        value = v;
    }

    public void updateLock(ResourceBank rb, boolean lock)
    {
        if (id != -1)
        {
            if (lock)
            {
                if (value == null)
                    bankIndex = rb.acquire(slotName, id, 1);
            }
            else if (value != null || bankIndex != -1)
            {
                // The bank slot is released with fastDispose true, so the entry is disposed if its
                // count reaches zero.
                rb.releaseIfUnused(bankIndex, true);
                value     = null;
                bankIndex = -1;
            }
        }
    }

    public boolean tryAcquire(ResourceBank rb)
    {
        boolean success = false;

        if (id != -1 && bankIndex != -1 && value == null)
        {
            value = rb.valueAt(bankIndex);
            if (value instanceof Refcounted)
                ((Refcounted) value).retain();

            success = true;
        }

        return success;
    }

}
