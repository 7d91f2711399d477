/*
 * Fills its slice of counted-pair records by passing its pair list, spread, priority and timing
 * values to SpreadLayout.spreadShots. Negative timing values are first resolved against the first
 * pair's recharge and the spacing. Then every timing value is divided by the difficulty
 * multiplier. computeSize and computeWeight estimate the segment's extent and weight without
 * filling anything. copy builds a new segment from the same field values.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.records.CountedPairs;
import com.nornetor.b.records.PairList;

/**
 * A segment of a wave consisting of many
 * objects.
 */
class TileSegment extends Segment {
    private final PairList pairs;
    private final int spread, priority, nextSpan, nextOffset;
    private final int cycleCount, nextRandomMin, nextRandomMax;
    private final float spacing;

    public TileSegment(int start, int count, PairList pairs, int nextSpan, int nextOffset,
                       int spread, int priority, int cycleCount, int nextRandomMin,
                       int nextRandomMax, float spacing) {
        super(start, count);

        this.pairs = pairs;

        this.nextSpan = nextSpan;
        this.nextOffset = nextOffset;

        this.spread = spread;
        this.priority = priority;

        this.cycleCount = cycleCount;
        this.nextRandomMin = nextRandomMin;
        this.nextRandomMax = nextRandomMax;

        this.spacing = spacing;
    }

    public TileSegment(int count, PairList pairs, int nextSpan,
                       int nextOffset, int spread) {
        // cycleCount and nextRandomMax stay 0, and spacing is 12. nextRandomMin is the base of the
        // negative encoding, so it resolves to 1000 times spacing over recharge.
        this(0, count, pairs, nextSpan, nextOffset, spread, 1, 0,
                -2147483647, 0, 12.0f);
    }

    public TileSegment(int count, PairList pairs, int nextSpan, int nextOffset,
                       int spread, int priority, int nextRandomMin, int nextRandomMax) {
        this(0, count, pairs, nextSpan, nextOffset, spread, priority, 0,
                nextRandomMin, nextRandomMax, 12.0f);
    }

    private TileSegment(TileSegment copyFrom) {
        super(copyFrom);

        this.pairs = copyFrom.pairs;

        this.spread = copyFrom.spread;
        this.priority = copyFrom.priority;

        this.cycleCount = copyFrom.cycleCount;
        this.nextRandomMin = copyFrom.nextRandomMin;
        this.nextRandomMax = copyFrom.nextRandomMax;

        this.nextSpan = copyFrom.nextSpan;
        this.nextOffset = copyFrom.nextOffset;

        this.spacing = copyFrom.spacing;
    }

    protected final int resolveIndex(int index) {
        // If the index wants to be adjusted with the enemy spacing, fix
        // it up

        if (index < 0) {
            // Only the first pair's profile sets the scale.
            int first = this.pairs.indexOfFirst(0);
            int second = this.pairs.indexOfSecond(0);

            AttackProfile profile = EnemyCatalog.findType(first, second);

            float scaleFactor = (this.spacing / profile.recharge);

            // Counts up from -2147483647. That value gives 1 · 1000 and -2147483646 gives 2 ·
            // 1000, each times spacing / recharge. Spacing 12 with recharge 2 turns 1000 into
            // 6000.
            index = (int) (scaleFactor * ((index + 1 - -2147483647) * 1000));
        }

        return index;
    }

    @Override
    public void apply(CountedPairs pairs[], int difficulty) {
        CountedPairs structure[] = slice(pairs);

        PairList list = this.pairs;

        float f = EnemyCatalog.damageMultiplier(difficulty);

        // Prepare

        int cycleCount = (int) (resolveIndex(this.cycleCount) / f);
        int nextRandomMin = (int) (resolveIndex(this.nextRandomMin) / f);
        int nextRandomMax = (int) (resolveIndex(this.nextRandomMax) / f);

        SpreadLayout.spreadShots(list, structure, this.spread, this.priority,
                cycleCount, nextRandomMin, nextRandomMax, this.nextSpan, this.nextOffset
        );
    }

    @Override
    int computeSize() {
        // Uses resolved values without the difficulty divide. Spread 3, min 6000, max 0 and
        // priority 1 give 18000.
        return (this.spread * resolveIndex(this.nextRandomMin)
                + resolveIndex(this.nextRandomMax)) * this.priority;
    }

    @Override
    int computeWeight() {
        int size = this.pairs.getElementCount();
        int count = this.count;
        int layout = SpreadLayout.layoutCount(this.nextSpan, count, this.spread);
        int weight = 0;

        // Picks the weighting mode. Any value other than 0, 1 or 2 leaves the weight at 0.
        switch (this.nextOffset) {
            // Weight by the first pair's profile, once per repetition

            case (0): {
                int k = 0;

                for (int i = 0; i < this.priority; ++i) {
                    AttackProfile profile = EnemyCatalog
                            .findType(this.pairs.indexOfFirst(0), this.pairs
                                    .indexOfSecond(0));

                    // Each repetition uses pair 0's profile. Chance 5, layout 4 and priority 2
                    // give 40.
                    weight += profile.chance * layout;

                    if (++k == size) {
                        k = 0;
                    }
                }

                break;
            }

            // Average the level over the seeded pair indices

            case (1): {
                // Runs of equal seed indices reuse the loaded profile. The array must be
                // non-empty, because the sum is divided by its length.
                int sr[] = SpreadLayout.computeSeedCounts(this.pairs);

                AttackProfile profile = null;
                int levelSum = 0;

                for (int k = 0, i = -1; k < sr.length; ++k) {
                    int c_ = sr[k];

                    if (c_ != i) {
                        profile = EnemyCatalog.findType(this.pairs.indexOfFirst(c_),
                                this.pairs.indexOfSecond(c_));

                        i = c_;
                    }

                    levelSum += profile.chance;
                }

                // Example: seeds {0, 0, 1} with chances 3 and 6 give levelSum 12. Priority 1 and
                // layout 4 then give 48 / 3 = 16, using integer division after the
                // multiplications.
                weight = this.priority * layout * levelSum / sr.length;
                break;
            }

            // Walk the pairs in order across every spread slot

            case (2): {
                int k = count * this.spread;
                int p = 0;

                for (int i = 0; i < this.priority; ++i) {
                    for (int u = 0; u < this.spread; ++u) {
                        AttackProfile profile = EnemyCatalog.findType(
                                this.pairs.indexOfFirst(p),
                                this.pairs.indexOfSecond(p));

                        // Each slot adds chance · count · layout / (count · spread), truncated per
                        // term. Chance 4, count 2, layout 3 and spread 2 give 6.
                        weight += (profile.chance * count) * layout / k;

                        // Pairs wrap around, so spread slots beyond the list length reuse earlier
                        // pairs.
                        if (++p == size) {
                            p = 0;
                        }
                    }
                }

                break;
            }
        }

        return weight;
    }

    @Override
    public Object copy() {
        // The new segment shares this one's pair list object.
        return new TileSegment(this);
    }
}
