package com.nornetor.b.sort;

/**
 *  
 *  Same as swap listener, but listener can have added utility.
 */
public interface SortListener extends SwapListener {

}
