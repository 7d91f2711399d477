package com.nornetor.flags;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.core.Copyable;

/** A set of flags.
 */
public class FlagArray implements Flagged, FlagTarget, Copyable {

    /**
     * Slot 0 is the word used by getFlags, setFlag, addFlags, removeFlags, hasAllFlags and
     * hasAnyFlag; other slots are reached only by position.
     */
    private int[] flags;

    /**
     * Creates a new instance of FlagArray
     */
    public FlagArray() {
        // defaultSize() is overridable and runs before a subclass's own fields are initialised, so
        // an override must not depend on them.
        ensureSize(defaultSize());
    }

    /**
     * Creates a new instance of FlagArray
     */
    public FlagArray(int defaultSize) {
        ensureSize(defaultSize);
    }

    /**
     * Creates a new instance of FlagArray
     */
    public FlagArray(FlagArray copy) {
        this.flags = ArrayUtils.copyOf(copy.flags, flags);
    }

    /** Returns the object's bitflags.
     *
     *  @return the object's bitflags.
     */
    @Override
    public final int getFlags() {
        return flags[0];
    }

    public final void setFlag(int flags, boolean value) {
        updateBits(0, flags, value);
    }

    /**
     * pos must be inside the array. Opcode 4 always matches and unknown opcodes never do; with
     * flags 0, opcodes 0 and 2 always match.
     */
    @Override
    public final boolean test(int pos, int flags, int opcode) {
        boolean found = true;

        switch (opcode) {
            case 0: // all bits set
                found = (this.flags[pos] & flags) == flags;
                break;
            case 1: // any bit set
                found = (this.flags[pos] & flags) != 0;
                break;
            case 2: // no bit set
                found = (this.flags[pos] & flags) == 0;
                break;
            case 3: // exact match
                found = (flags == this.flags[pos]);
                break;
            case 4:
                found = true;
                break;
            default:
                found = false;
                break;
        }

        return found;
    }

    /**
     * Only the bits in flags change; the other bits of the word at pos keep their values.
     */
    public final void updateBits(int pos, int flags, boolean value) {
        if (value) {
            setBits(pos, flags);
        } else {
            clearBits(pos, flags);
        }
    }

    @Override
    public final void setBits(int pos, int flags) {
        this.flags[pos] |= flags;
    }

    public final void clearBits(int pos, int flags) {
        this.flags[pos] &= ~flags;
    }

    public final boolean hasAllBits(int pos, int flags) {
        return (this.flags[pos] & flags) == flags;
    }

    public final boolean hasAnyBits(int pos, int flags) {
        return (this.flags[pos] & flags) != 0;
    }

    protected int defaultSize() {
        return 1;
    }

    @Override
    public Object copy() {
        return new FlagArray(this);
    }

    /**
     * Combines the argment with the existing flags.
     *
     * @param flags The new flags to add.
     */
    public final void addFlags(int flags) {
        this.flags[0] |= flags;
    }

    /**
     * Removes the argument from the existing flags.
     *
     * @param flags The flags to remove.
     */
    public final void removeFlags(int flags) {
        this.flags[0] &= ~flags;
    }

    public final int getFlagAt(int pos) {
        return flags[pos];
    }

    /**
     * @return Whether all of the flags in the argument are set.
     */
    public final boolean hasAllFlags(int flags) {
        return (this.flags[0] & flags) == flags;
    }

    /**
     * @return Whether any of the flags in the argument are set.
     */
    public final boolean hasAnyFlag(int flags) {
        return (this.flags[0] & flags) != 0;
    }

    /**
     * Resizes to exactly size, shrinking as well as growing. The first min(old length, size) words
     * are kept and new words start at 0; from length 3 to 1 only word 0 survives.
     */
    public void ensureSize(int size) {
        // A same-length call leaves the existing array and its contents untouched.
        if (this.flags == null || this.flags.length != size) {
            int[] old = flags;

            this.flags = new int[size];

            if (old != null) {
                System.arraycopy(old, 0, flags, 0, size >= old.length ? old.length : size);
            }
        }
    }
}
