/*
 * Implementations test a bit mask against a numbered flag slot, and set bits in one.
 */
package com.nornetor.flags;

public interface FlagTarget {
    public boolean test(int pos,int flags,int opcode);
    public void setBits(int pos,int flags);
}
