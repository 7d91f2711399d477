package com.nornetor.b.resource;

import java.io.IOException;

/**
 * This interface must be implemented by every class that can load or store resources of
 * certain types.
 */
public interface ResourceLoader
{
    /**
     * Indicates whether the implementation supports the provided resource type.
     *
     * @return true if it does handle this resource type.  
     */
    public boolean supportsType(int resourceType);

    /**
     * @return the default extension for the resource type, or null.
     */
    public String getPath(int resourceType);

    /**
     * Starts loading the value of the entry.
     */
    public void load(ResourceEntry entry) throws IOException;

    /**
     * Starts storing the value for the entry.
     */
    public void loadWith(ResourceEntry entry, Object resource)
        throws IOException;
}
