/*
 * Save-backed achievement set with five kill-count goals of 100 each, keyed through
 * ProgressTracker.killsKey on arena nodes, plus a slot position that copies carry along.
 */
package com.garlerex.medieval.arena;

import com.nornetor.level.ScoreReporter;
import com.nornetor.level.LevelSetSave;
import com.nornetor.level.LimitRule;
import com.nornetor.level.RuleCallback;
import com.nornetor.level.TextRule;
import com.nornetor.settings.PropertyStore;
import com.nornetor.tags.NameLookup;

public class KillAchievement extends LevelSetSave {
    /**
     * Both coordinates stay at -1 until setSlot is called.
     */
    private int slotX = -1;
    private int slotY = -1;

    /**
     * The requirement rules are built from the arena inside the super call, so the arena's nodes
     * must already exist; flag 64 and the difficulty are applied afterwards.
     */
    public KillAchievement(GameArena arena, NameLookup lookup, PropertyStore properties, RuleCallback parentBuilder, ScoreReporter levelRules, int order) {
        super(arena, properties, buildRequirements(arena), parentBuilder, levelRules, arena.getLevels());
        addFlags(64);
        setDifficulty(order);
    }

    /**
     * Used by copy(): super takes the parent state and the slot coordinates are copied across.
     */
    public KillAchievement(KillAchievement other) {
        super(other);
        slotX = other.slotX;
        slotY = other.slotY;
    }

    /**
     * Each rule key is a node label plus "_NUM_KILLS", the same key that ProgressTracker feeds
     * with kill counts, which is how kill progress reaches these limits.
     */
    private static TextRule[] buildRequirements(GameArena arena) {
        arena.findNode(20060, 0);
        return new TextRule[]{
                new LimitRule("achievement_kill_100_witches", ProgressTracker.killsKey(arena.findNode(20060, 0)), 100),
                new LimitRule("achievement_kill_100_knights", ProgressTracker.killsKey(arena.findNode(20061, 0)), 100),
                new LimitRule("achievement_kill_100_goblins", ProgressTracker.killsKey(arena.findNode(20071, 0)), 100),
                new LimitRule("achievement_kill_100_hatties", ProgressTracker.killsKey(arena.findNode(20060, 1)), 100),
                new LimitRule("achievement_kill_100_evel_kadavers", ProgressTracker.killsKey(arena.findNode(20068, 0)), 100)};
    }

    public final void setSlot(int x, int y) {
        slotX = x;
        slotY = y;
    }

    public final int getSlotX() {
        return slotX;
    }

    public final int getSlotY() {
        return slotY;
    }

    @Override
    public Object copy() {
        return new KillAchievement(this);
    }
}
