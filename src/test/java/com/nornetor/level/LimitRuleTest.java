/*
 * Checks that a rule tied to one count name reports a crossing of its limit through the callback
 * and clamps the total, and stays silent otherwise.
 */
package com.nornetor.level;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The kill-count rule behind each achievement: it reports the kills that lead up to its limit. */
public class LimitRuleTest {

    private final List<String> sent = new ArrayList<>();
    private final RuleCallback callback = (rule, value, end) -> {
        sent.add(rule.getText() + ":" + value + ":" + end);
        return end;
    };
    private final LimitRule rule = new LimitRule("achievement_x", "WI00_NUM_KILLS", 100);

    @Test
    public void killsCrossingTheLimitAreSentAndTheTotalIsClamped() {
        // Three kills bring the total to 102, past the limit of 100, so one report of 3 with end
        // 100 is sent and 100 comes back.
        assertEquals(100, rule.apply("WI00_NUM_KILLS", 3, 102, callback));
        assertEquals(List.of("achievement_x:3:100"), sent);
    }

    @Test
    public void nothingIsSentOnceTheLimitWasReachedOrForOtherCounts() {
        assertEquals(101, rule.apply("WI00_NUM_KILLS", 1, 101, callback));
        assertEquals(7, rule.apply("KN00_NUM_KILLS", 7, 7, callback));
        assertEquals(List.of(), sent);
    }
}
