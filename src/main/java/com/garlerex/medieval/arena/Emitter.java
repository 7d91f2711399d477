package com.garlerex.medieval.arena;

import com.nornetor.b.records.CountedPairs;

/**
 * A pair generator that adds pairs to a counted-pair record.
 */
abstract class Emitter {
    public Emitter() {
    }

    /**
     * Does nothing unless implemented by an overriding class.
     */
    public void step() {
    }

    /**
     * Subclasses add one pair stamped at pairs.getCounter() plus counter.
     */
    public abstract void emit(CountedPairs pairs, int counter);
}
