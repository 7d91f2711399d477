package com.nornetor.flags;

/** A base class that stores a set of flags.
 */
public abstract class FlagHolder implements Flagged {
    
    private int flags;
    
    /** Creates a new instance of FlagHolder */
    public FlagHolder() {
    }
    
    /** Creates a new instance of FlagHolder */
    public FlagHolder(FlagHolder copy) {
        // Copies only the bit set; the no-argument constructor starts with every flag clear.
        this.flags=copy.flags;
    }
    
    /** Returns the object's bitflags.
     *
     *  @return the object's bitflags.
     */
    @Override
    public final int getFlags() { return flags; }
    
    /** Combines the argment with the existing flags.
     *
     *  @param additional The new flags to add.
     */
    public final void addFlags(int additional) { flags|=additional; }
    /** Removes the argument from the existing flags.
     *
     *  @param removed The flags to remove.
     */
    public final void removeFlags(int removed) { flags&=~removed; }

    /**
     * @return Whether all of the flags in the argument are set.
     */
    public final boolean hasAllFlags(int test) {
        // An empty test mask always passes here, while hasAnyFlag(0) never does.
        return (flags&test)==test;
    }
    /**
     * @return Whether any of the flags in the argument are set.
     */
    public final boolean hasAnyFlag(int test) {
        return (flags&test)!=0;
    }

}
