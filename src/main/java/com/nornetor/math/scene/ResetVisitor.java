package com.nornetor.math.scene;

import com.nornetor.b.core.Node;

/**
A visitor that resets every Renderable it visits.
 */


public class ResetVisitor extends Node
{

    @Override
    public int rank( Object obj )
    {
        if ( obj instanceof Renderable )
        {
            Renderable read = (Renderable) obj;
            read.reset();
        }
        // Returns 0 for every object, Renderable or not.
        return 0;
    }
}
