/*
 * Adds one randomly chosen pair from a pair list. The choice is uniform over all elements, or over
 * the listed indices when an index array is given.
 */
package com.garlerex.medieval.arena;

import com.nornetor.math.MathUtils;
import com.nornetor.b.records.CountedPairs;
import com.nornetor.b.records.PairList;

class RandomEmitter extends Emitter {
    private final PairList source;
    private final int indices[];
    private final int count;

    public RandomEmitter(PairList source, int indices[]) {
        this.source = source;

        this.indices = indices;

        // The count is fixed at construction, so later growth of the list is not picked from.
        this.count = indices == null ? source.getElementCount() : indices.length;
    }

    @Override
    public void emit(CountedPairs pairs, int counter) {
        int i;

        if (this.indices == null) {
            i = MathUtils.randomInt(count);
        } else {
            // A repeated entry in indices raises that pair's chance in proportion.
            i = this.indices[MathUtils.randomInt(count)];
        }

        pairs.addCounted(this.source.indexOfFirst(i), this.source
                .indexOfSecond(i), pairs.getCounter() + counter);
    }
}
