/*
 * Always adds the same pair, counted at the record's current counter plus the given offset. Both
 * values stay 0 until setPair is called.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.records.CountedPairs;

class FixedEmitter extends Emitter {
    private int first, second;

    public FixedEmitter() {
    }

    public void setPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void emit(CountedPairs pairs, int counter) {
        pairs.addCounted(this.first, this.second, pairs.getCounter()
                + counter);
    }
}
