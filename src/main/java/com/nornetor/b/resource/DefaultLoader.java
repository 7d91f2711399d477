package com.nornetor.b.resource;

/**
 * Just a simple implementation of ResourceLoader.supportsType().
 *
 */
public abstract class DefaultLoader implements ResourceLoader
{
    /**
     * Indicates this loader supports resource types 0 and 1.  Override to change.
     *
     * @return true for types 0 and 1
     */
    @Override
    public boolean supportsType(int resourceType)
    {
        switch (resourceType)
        {
            case 0:
            case 1:
                return true;
        }
        
        // Any other type is refused; getPath supplies no default extension, so buildPath needs one
        // in the path.
        return false;
    }

    @Override
    public String getPath(int resourceType)
    {
        return null;
    }
}
