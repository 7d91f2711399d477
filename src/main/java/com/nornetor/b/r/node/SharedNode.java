/*
 * Holds one SharedNode, created once in a static initializer when the class loads and returned by
 * every getInstance call.
 */
package com.nornetor.b.r.node;

public class SharedNode extends NodeBase
{
    private static SharedNode instance;
    
    static
    {
        instance = new SharedNode();
    }

    public static SharedNode getInstance()
    {
        return instance;
    }
}
