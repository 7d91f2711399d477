package com.nornetor.flags;

/** An object exposing a set of bitflags.
 */
public interface Flagged {
    
    /** Get the object's bitflags.
     */
    public int getFlags();
    
}
