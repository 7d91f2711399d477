/*
 * Spreads shots over an array of CountedPairs rows, each with a counter that works as a running
 * height. spreadShots picks an emitter by hit-test mode and a layout routine by shoot mode, then
 * repeats for each shot. The layouts either emit into a row at an offset or only raise its
 * counter, and the emitter steps once per column. halve and remainder split a count into two parts
 * that sum to it.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.records.CountedPairs;
import com.nornetor.b.records.PairList;
import com.nornetor.b.records.PairMatcher;

public abstract class SpreadLayout {
    static int halve(int value) {
        return value / 2;
    }

    /**
     * Returns the value only for flag 0, so callers that pass a column index apply the per-row
     * spread on the first column and a flat offset on every later one.
     */
    private static int gateByFlag(int value, int flag) {
        return flag != 0 ? 0 : value;
    }

    /**
     * Mode 0 has fixed counts for 3x3 (5) and 3x6 (10) and otherwise uses half the area. Mode 1
     * splits the height and sums the two mode 0 counts: width 3, height 6 becomes 3 and 3, giving
     * 5 + 5 = 10. Any other mode gives the full area.
     */
    static int layoutCount(int mode, int width, int height) {
        int totalCount;
        if (mode == 0) {
            totalCount = width == 3 && height == 3 ? 5 : (width == 3 && height == 6 ? 10 : (width * height) / 2);
        } else if (mode == 1) {
            int halfCount = halve(height);
            totalCount = layoutCount(0, width, halfCount) + layoutCount(0, width, remainder(height));
        } else {
            totalCount = width * height;
        }
        return totalCount;
    }

    public static void spreadShots(PairList shooterPairs, CountedPairs[] counterSlots, int colCount, int shots,
                                         int barrelGap, int pairCap, int charWidth, int shootMode, int hitTest) {
        Emitter activeEmitter;
        // Mode 1 seeds a random emitter with per-pair counts, mode 2 cycles through the pairs
        // starting at index 0, and other modes use a fixed emitter.
        switch (hitTest) {
            case 1:
                activeEmitter = new RandomEmitter(shooterPairs, computeSeedCounts(shooterPairs));
                break;
            case 2:
                activeEmitter = new CycleEmitter(shooterPairs, 0);
                break;
            default:
                activeEmitter = new FixedEmitter();
                break;
        }
        for (int shotIndex = 0; shotIndex < shots; shotIndex++) {
            switch (hitTest) {
                // The fixed emitter takes the pair at shotIndex modulo the pair count, so
                // successive shots cycle through the shooters in order.
                case 0:
                    FixedEmitter fixedEmitter = (FixedEmitter) activeEmitter;
                    int pairIdx = shotIndex % shooterPairs.getElementCount();
                    int pairFirst = shooterPairs.indexOfFirst(pairIdx);
                    int pairSecond = shooterPairs.indexOfSecond(pairIdx);
                    fixedEmitter.setPair(pairFirst, pairSecond);
                    break;
            }
            switch (shootMode) {
                case 1:
                    layoutMirrored(counterSlots, colCount, activeEmitter, true, barrelGap, pairCap);
                    break;
                case 2:
                    fanOut(counterSlots, colCount, activeEmitter, barrelGap, pairCap);
                    break;
                default:
                    layoutRows(counterSlots, colCount, activeEmitter, true, barrelGap, pairCap);
                    break;
            }
            // A nonzero gap raises every row to the tallest counter after each shot, so the next
            // shot starts level.
            if (barrelGap != 0) {
                alignToMaxHeight(counterSlots);
            }
            // The offset follows every shot except the last, or the single shot when shots is 1;
            // with 3 shots it is added after shots 0 and 1.
            if (charWidth > 0 && (shots == 1 || shotIndex < shots - 1)) {
                offsetHeights(counterSlots, charWidth);
            }
        }
    }

    public static void alignToMaxHeight(CountedPairs[] allCounters) {
        int maxCounter = Integer.MIN_VALUE;
        for (int i = 0; i < allCounters.length; i++) {
            int currentCounter = allCounters[i].getCounter();
            if (currentCounter > maxCounter) {
                maxCounter = currentCounter;
            }
        }
        for (int i2 = 0; i2 < allCounters.length; i2++) {
            allCounters[i2].setCounter(maxCounter);
        }
    }

    public static void offsetHeights(CountedPairs[] allCounters, int delta) {
        for (int i = 0; i < allCounters.length; i++) {
            allCounters[i].incrementCounter(delta);
        }
    }

    /**
     * Every column emits into every row; only column 0 gets the row-dependent spread, through
     * gateByFlag.
     */
    public static void fanOut(CountedPairs[] allCounters, int colCount, Emitter emitter, int barrelGap, int pairCap) {
        int length = allCounters.length;
        for (int colIndex = 0; colIndex < colCount; colIndex++) {
            int zSpread = gateByFlag(barrelGap, colIndex);
            for (int rowIndex = 0; rowIndex < length; rowIndex++) {
                emitter.emit(allCounters[rowIndex], (zSpread * rowIndex) + pairCap);
            }
            emitter.step();
        }
    }

    public static void layoutRows(CountedPairs[] activeSlots, int shotCount, Emitter emitter, boolean calcLeft,
                                   int verticalAdvance, int hitPriority) {
        int length = activeSlots.length;
        boolean evenLength = (length & 1) == 0;
        for (int x = 0; x < shotCount; x++) {
            // Width of the centered span that is emitted on this shot; the rest only gets its counter raised
            int spanWidth;
            if (evenLength) {
                spanWidth = calcLeft ? (1 + (((x * (length / 2)) / shotCount) * 2)) : (1 + (((((shotCount - x) - 1) * (length / 2)) / shotCount) * 2));
            } else {
                // With an odd length, shotCount must be above 1, because shotCount - 1 is a
                // divisor.
                spanWidth = calcLeft ? (x * length) / (shotCount - 1) : ((shotCount - x) - 1) * length / (shotCount - 1);
            }
            // Rows firstRow through gap form a span centered in the array. With length 5 over 3
            // shots the spans are row 2, then rows 1 to 3, then all rows. With length 4 over 2
            // shots they are rows 1 and 2, then all rows.
            int firstRow = (length - spanWidth) / 2;
            int gap = (length - firstRow) - 1;
            int zSpread = gateByFlag(verticalAdvance, x);
            for (int rowIndex = 0; rowIndex < length; rowIndex++) {
                int offset = (zSpread * rowIndex) + hitPriority;
                if (rowIndex < firstRow || rowIndex > gap) {
                    activeSlots[rowIndex].incrementCounter(offset);
                } else {
                    emitter.emit(activeSlots[rowIndex], offset);
                }
            }
            emitter.step();
        }
    }

    /**
     * Each cost comes from the pair's catalog profile, so every pair must match a catalog entry. A
     * single pair skips spreadCounts and gets a one-element array holding 0.
     */
    static int[] computeSeedCounts(PairList shooters) {
        int countersPairCount = shooters.getElementCount();
        int[] counters = new int[countersPairCount];
        for (int i2 = 0; i2 < countersPairCount; i2++) {
            counters[i2] = EnemyCatalog.findType(shooters.indexOfFirst(i2), shooters.indexOfSecond(i2)).cost;
        }
        return countersPairCount == 1 ? new int[1] : PairMatcher.spreadCounts(shooters, counters);
    }

    static int remainder(int value) {
        return value - halve(value);
    }

    /**
     * Unlike layoutRows, this touches only the span rows, and the spread uses the position within
     * the span. Length 5 over 2 columns gives a 1-row span at row 2, then a 3-row span starting at
     * row 1.
     */
    public static void layoutRowsCentered(CountedPairs[] allCounters, int colCount, Emitter emitter, boolean calcLeft, int barrelGap, int hitPriority) {
        int length = allCounters.length;
        for (int colIndex = 0; colIndex < colCount; colIndex++) {
            int centeredCount = calcLeft ? (colIndex * length) / colCount : ((colCount - colIndex) - 1) * length / colCount;
            int spanCount = centeredCount + 1;
            int zSpread = gateByFlag(barrelGap, colIndex);
            int leftEdge = (length - spanCount) / 2;
            for (int rightLimit = 0; rightLimit < spanCount; rightLimit++) {
                int zBase = (zSpread * rightLimit) + hitPriority;
                emitter.emit(allCounters[leftEdge + rightLimit], zBase);
            }
            emitter.step();
        }
    }

    /**
     * Splits the shots with halve and remainder, e.g. 7 into 3 and 4: the first part gets growing
     * spans and the second shrinking ones. spreadShots passes true, which selects layoutRows.
     */
    public static void layoutMirrored(CountedPairs[] allCounters, int totalShots, Emitter emitter, boolean evenShots, int spawnMode, int spawnDepth) {
        int halfShots = halve(totalShots);
        int remainingShots = remainder(totalShots);
        if (evenShots) {
            layoutRows(allCounters, halfShots, emitter, true, spawnMode, spawnDepth);
            layoutRows(allCounters, remainingShots, emitter, false, spawnMode, spawnDepth);
            return;
        }
        layoutRowsCentered(allCounters, halfShots, emitter, true, spawnMode, spawnDepth);
        layoutRowsCentered(allCounters, remainingShots, emitter, false, spawnMode, spawnDepth);
    }
}
