/*
 * Adds pairs from a pair list in list order. emit always uses the current index, and step advances
 * that index, wrapping back to the first element after the last.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.records.CountedPairs;
import com.nornetor.b.records.PairList;

class CycleEmitter extends Emitter {
    private final PairList source;
    private int index;

    public CycleEmitter(PairList source, int start) {
        this.source = source;
        this.index = start;
    }

    @Override
    public void step() {
        // Force the index to be cycled

        if (++this.index == this.source.getElementCount()) {
            this.index = 0;
        }
    }

    @Override
    public void emit(CountedPairs pairs, int counter) {
        int i = this.index;
        // The new pair is counted at the record's current counter plus the given offset.
        pairs.addCounted(this.source.indexOfFirst(i), this.source
                .indexOfSecond(i), pairs.getCounter() + counter);
    }
}
