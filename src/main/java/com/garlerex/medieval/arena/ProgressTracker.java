package com.garlerex.medieval.arena;

import com.nornetor.core.level.ProgressBase;
import com.nornetor.core.level.ProgressEntry;
import com.nornetor.core.level.ProgressScene;
import com.nornetor.core.level.ProgressState;
import com.nornetor.level.RuleCallback;
import com.nornetor.level.TextRule;
import com.nornetor.core.level.TrackedEntry;
import com.nornetor.settings.PropertyStore;

/**
 * Turns per-type kill counts and the scene's advancer move counts into stored rules once the base
 * progress has been applied.
 */
public class ProgressTracker extends ProgressBase {
    public ProgressTracker(PropertyStore properties) {
        super(properties, 26);
    }

    /**
     * Indices start at 1: hitCounts[0] is stored as NUM_ADVANCER_MOVES_1.
     */
    public static String advancerMovesKey(int index) {
        return "NUM_ADVANCER_MOVES_" + index;
    }

    /**
     * The kill key is the entry key plus "_NUM_KILLS". KillAchievement and SpriteEntity.isLocked
     * read the same key.
     */
    public static String killsKey(TrackedEntry trackedEntry) {
        return trackedEntry.getKey() + ("_NUM_KILLS");
    }

    @Override
    public void applyProgress(ProgressScene progressScene, ProgressState newState, ProgressState previousState, TextRule[] rules, RuleCallback ruleCallback) {
        super.applyProgress(progressScene, newState, previousState, rules, ruleCallback);
        // The scene must be a LevelScene, or this cast throws ClassCastException.
        LevelScene levelScene = (LevelScene) progressScene;
        int trackedCount = entryCount();
        for (int i = 0; i < trackedCount; i++) {
            ProgressEntry progressEntry = entryAt(i);
            TrackedEntry trackedEntry = progressEntry.getTracked();
            // Kill counts are added only when nonzero, while advancer counts below are added even
            // when zero.
            if (progressEntry.getCount() > 0) {
                addRule(killsKey(trackedEntry), progressEntry.getCount(), -1, rules, ruleCallback);
            }
        }
        int[] advancerHitCounts = levelScene.hitCounts;
        for (int i2 = 0; i2 < advancerHitCounts.length; i2++) {
            addRule(advancerMovesKey(i2 + 1), advancerHitCounts[i2], -1, rules, ruleCallback);
        }
    }
}
