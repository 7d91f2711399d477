package com.nornetor.flags;

import com.nornetor.b.core.Node;

/**
 * Sets a mask of bits on a FlagTarget.
 */
public class FlagApplier extends Node {

    private int index;
    private int mask;

    /**
     * obj must be a FlagTarget or the cast throws; always ranks 0.
     */
    @Override
    public int rank(Object obj) {
        FlagTarget target = (FlagTarget) obj;
        target.setBits(index, mask);
        return 0;
    }

}
