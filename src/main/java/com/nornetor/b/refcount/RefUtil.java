/*
 * Helpers that move a reference from one object to another while keeping retain and release counts
 * balanced. swapRefcounted works on Refcounted objects directly. swapListened, retainListened and
 * releaseListened also tell a RefListener, and they call retain or release only when the object is
 * Refcounted. copyRetained calls retainListened for each non-null element it copies.
 */
package com.nornetor.b.refcount;

import com.nornetor.b.core.Holder;
import com.nornetor.tags.IdMatcher;

public abstract class RefUtil
{
    private final static ReferenceHolder holderPool = new ReferenceHolder();
    private final static Holder nodePool = new Holder();
    private final static IdMatcher bufferPool = new IdMatcher();

    public static Refcounted swapRefcounted(Refcounted ref, Refcounted nuref)
    {
        // Identical references are skipped, so swapping an object with itself changes no counts.
        if (nuref != ref)
        {
          if (ref != null)
              ref.release();

          if (nuref != null)
              nuref.retain();
        }
        
        return nuref;
    }

    public static Object swapListened(RefListener listener, Object newRef, Object oldRef)
    {
        if (oldRef != newRef)
        {
          if (oldRef != null)
          {
              // The old reference is released before the new one is retained.
              releaseListened(listener, oldRef);
          }

          if (newRef != null)
          {
              retainListened(listener, newRef);
          }
        }

        return newRef;
    }

    public static void retainListened(RefListener listener, Object ref)
    {
        // The listener is told before the count changes.
        listener.onRetain(ref);
        if (ref instanceof Refcounted)
            ((Refcounted) ref).retain();
    }

    public static void copyRetained(RefListener listener, RefListener[] from, RefListener[] to)
    {
        for (int i = 0; i < from.length; i++)
        {
            if (from[i] != null)
            {
                // Slots where from is null leave the matching slot of to untouched, and to must be
                // at least as long as from.
                to[i] = from[i];
                retainListened(listener, to[i]);
            }
        }
    }

    public static void releaseListened(RefListener listener, Object ref)
    {
        listener.onRelease(ref);
        if (ref instanceof Refcounted)
            ((Refcounted) ref).release();
    }
}
