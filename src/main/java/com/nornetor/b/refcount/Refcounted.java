package com.nornetor.b.refcount;

/**
 * This interface indicates objects that are reference counted.
 *
 */
public interface Refcounted
{   
    /**
     * @return the reference count
     */
    public int retain();
    
    /**
     * Returns the count after decrementing; ResourceBank treats zero as unused.
     */
    public int release();
}
