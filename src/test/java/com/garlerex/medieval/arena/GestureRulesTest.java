package com.garlerex.medieval.arena;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The swipe tests every enemy's gesture rests on: direction and speed past a threshold. */
public class GestureRulesTest {

    @Test
    public void aSwipeCountsOnlyPastItsThresholdOnTheThresholdsSide() {
        // The witch's upward swipe: screen y velocity below -0.8333.
        assertTrue(Actor.exceeds(-1f, -0.8333333f));
        assertFalse(Actor.exceeds(-0.5f, -0.8333333f));
        assertFalse("a downward swipe is not an upward one", Actor.exceeds(1f, -0.8333333f));
        assertTrue(Actor.exceeds(1f, 0.8333333f));
        assertFalse(Actor.exceeds(-1f, 0.8333333f));
    }

    @Test
    public void aSwipeIsVerticalOrHorizontalByItsLargerAxis() {
        assertTrue(Actor.isVerticalSwipe(0.2f, -1f));
        assertFalse(Actor.isHorizontalSwipe(0.2f, -1f));
        assertTrue(Actor.isHorizontalSwipe(-1f, 0.2f));
        assertFalse(Actor.isVerticalSwipe(-1f, 0.2f));
        assertFalse("a diagonal is neither", Actor.isVerticalSwipe(1f, 1f) || Actor.isHorizontalSwipe(1f, 1f));
    }
}
