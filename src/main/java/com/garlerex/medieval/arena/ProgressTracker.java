/*
 * Extends the score table so that each level update also applies the text rules to two more
 * counter families: per-node kill counts, and advancer move counts read from the scene's
 * hitCounts.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.level.GameLevel;
import com.nornetor.engine.level.LevelCell;
import com.nornetor.engine.level.LevelCounters;
import com.nornetor.engine.level.LevelNode;
import com.nornetor.engine.level.ScoreTable;
import com.nornetor.level.RuleCallback;
import com.nornetor.level.TextRule;
import com.nornetor.settings.PropertyStore;

public class ProgressTracker extends ScoreTable {
    public ProgressTracker(PropertyStore properties) {
        super(properties, 26);
    }

    public static String advancerMovesKey(int index) {
        return "NUM_ADVANCER_MOVES_" + index;
    }

    public static String killsKey(LevelCell trackedEntry) {
        return trackedEntry.getLabel() + ("_NUM_KILLS");
    }

    @Override
    public void updateLevel(GameLevel progressScene, LevelCounters newState, LevelCounters previousState, TextRule[] rules, RuleCallback ruleCallback) {
        super.updateLevel(progressScene, newState, previousState, rules, ruleCallback);
        // The cast requires the level passed in to be a LevelScene.
        LevelScene levelScene = (LevelScene) progressScene;
        int trackedCount = getNodeCount();
        for (int i = 0; i < trackedCount; i++) {
            LevelNode progressEntry = getNode(i);
            LevelCell trackedEntry = progressEntry.getCell();
            // Nodes with zero or negative counts are skipped, so their kill keys get no rule
            // update on this pass.
            if (progressEntry.getCount() > 0) {
                applyRules(killsKey(trackedEntry), progressEntry.getCount(), -1, rules, ruleCallback);
            }
        }
        int[] advancerHitCounts = levelScene.hitCounts;
        for (int i2 = 0; i2 < advancerHitCounts.length; i2++) {
            // Keys are one-based: a hitCounts array of length 3 yields NUM_ADVANCER_MOVES_1
            // through _3, and each is applied even when its count is 0.
            applyRules(advancerMovesKey(i2 + 1), advancerHitCounts[i2], -1, rules, ruleCallback);
        }
    }
}
