/*
 * An abstract wave part covering records start through start + count - 1. slice returns the
 * caller's array when the range covers it all, or when count is -1. Otherwise it returns a new
 * array referring to the same record objects.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.core.Copyable;
import com.nornetor.b.records.CountedPairs;

/**
 * A part of a wave that fills a range of counted-pair records.
 */
abstract class Segment implements Copyable {
    protected final int start, count;

    protected Segment(int start, int count) {
        this.start = start;
        this.count = count;
    }

    protected Segment(Segment s) {
        this.start = s.start;
        this.count = s.count;
    }

    public abstract void apply(CountedPairs pairs[], int i);

    abstract int computeWeight();

    protected CountedPairs[] slice(CountedPairs pairs[]) {
        // A count of -1 means the whole array, whatever start is.
        if ((this.start == 0 && this.count == pairs.length) || this.count == -1) {
            return pairs;
        }

        // Example: start 2 and count 3 take elements 2, 3 and 4. A range past the end makes
        // arraycopy throw.
        return copyRange(pairs, this.start, this.count);
    }

    abstract int computeSize();

    public final int getCount() {
        return this.count;
    }

    protected static CountedPairs[] copyRange(CountedPairs pairs[],
                                              int start, int length) {
        CountedPairs temp[] = new CountedPairs[length];

        System.arraycopy(pairs, start, temp, 0, length);

        return temp;
    }

    /**
     * Builds a new array one element longer. The array passed in is left unchanged.
     */
    public static Segment[] append(Segment segments[], Segment newSegment) {
        int l = segments.length;

        Segment newArray[] = new Segment[l + 1];

        System.arraycopy(segments, 0, newArray, 0, l);
        newArray[l] = newSegment;

        return newArray;
    }
}
