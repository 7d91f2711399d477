/*
 * Limits how often a screen tag and purpose may search for placements, using counts of consecutive
 * successes and failures.
 */
package com.nornetor.ads;

import com.nornetor.b.records.PairMatcher;
import com.nornetor.app.screen.AppScreen;

public class PlacementRule {
    private final int tagId;
    private final int tagValue;
    private final int maxSuccesses;
    private final int maxFailures;
    private final int requiredType;
    private int successCount;
    private int failureCount;

    public PlacementRule(int tagId, int tagValue, int requiredType, int maxSuccesses, int maxFailures) {
        this.tagId = tagId;
        this.tagValue = tagValue;
        this.requiredType = requiredType;
        this.maxSuccesses = maxSuccesses;
        this.maxFailures = maxFailures;
    }

    public void recordResult(AdPlacement result) {
        if (result == null) {
            // Each outcome resets the opposite streak, so at most one counter is nonzero.
            successCount = 0;
            failureCount++;
        } else {
            failureCount = 0;
            successCount++;
        }
    }

    // A required type of -2 matches any purpose.
    public boolean matches(AppScreen target, int purpose) {
        return (PairMatcher.matchesCoordinate(target, tagId, tagValue) &&
            (requiredType == -2 || requiredType == purpose));
    }

    public boolean canRetry(AppScreen target, int purpose) {
        // With maxFailures 3, one failure blocks the next two searches, each recorded as another
        // failure, and the third is allowed. With maxSuccesses 2, two successes in a row block the
        // next search.
        if (failureCount > 0) {
            return (failureCount >= maxFailures);
        } else {
            return (successCount < maxSuccesses);
        }
    }
}
