/*
 * A property that keeps the value it is given as a Walkable target and, when the value also
 * implements RefListener, as its listener.
 */
package com.nornetor.b.refcount;

import com.nornetor.engine.property.AbstractProperty;
import com.nornetor.engine.property.Walkable;

public class ReferenceHolder extends AbstractProperty
{
   private Walkable target;
    private RefListener listener;

    public ReferenceHolder()
    {
        super();
    }

    @Override
    public void setValue(Object o)
    {
        super.setValue(o);

        target = (Walkable) o;

        if (o instanceof RefListener)
        {
            listener = (RefListener) o;
        }
        else
        {
            // Clearing here stops a listener from a previous value outliving it.
            listener = null;
        }
    }

}
