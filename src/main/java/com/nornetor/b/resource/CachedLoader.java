/*
 * Keeps ResourceEntry records in a Hashtable keyed by any object, so subclasses can store an entry
 * with remember and fetch it again with lookup.
 */
package com.nornetor.b.resource;

import com.nornetor.pool.BaseComponent;

import java.util.Hashtable;

/**
 * Provides storage for loaded resource records.
 */
public abstract class CachedLoader extends BaseComponent implements ResourceLoader
{
    // Maps keys to entries
    private Hashtable cache;

    public CachedLoader(ResourceBank iBank)
    {
        super(iBank);
    }

    protected ResourceEntry lookup(Object key)
    {
        synchronized (cache)
        {
            return (ResourceEntry) cache.get(key);
        }
    }

    protected void remember(ResourceEntry entry, Object key)
    {
        // The table is created on the first remember call, with an initial capacity of 16.
        if (cache == null)
            cache = new Hashtable(16);

        synchronized (cache)
        {
            cache.put(key, entry);
        }
    }

}
