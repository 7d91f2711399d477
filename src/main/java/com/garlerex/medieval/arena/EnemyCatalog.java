/*
 * Holds a fixed table of enemy attack profiles and the arithmetic used around them. Profiles are
 * looked up by table index or by a (kind, level) pair, and the class also provides spawn rolls,
 * damage and speed multipliers, experience and bonus amounts, and display colors. createEntity
 * builds a SiegeUnit for a type id.
 */
package com.garlerex.medieval.arena;

import com.nornetor.math.MathUtils;
import com.nornetor.b.records.PairMatcher;

public abstract class EnemyCatalog {
    /**
     * findType searches entries in order, so the first entry that matches a pair wins. Some pair
     * ids appear twice with different levels, e.g. 20060 at levels 0 and 1.
     */
    private static final AttackProfile[] types = {newType("WI00", 20060, 0, 1635135536, 1, 1, 12.0f, 10),
            newType("WI01", 20060, 1, 1635135545, 20, 2, 12.0f, 40), newType("KN00", 20061, 0, 1635135537, 1, 1, 12.0f, 20),
            newType("MU00", 20062, 0, 1635135538, 30, 3, 12.0f, 80), newType("VA00", 20063, 0, 1635135539, 20, 3, 12.0f, 60),
            newType("PI00", 20064, 0, 1635135540, 40, 1, 12.0f, 40), newType("CR00", 20065, 0, 1635135541, 8, 2, 12.0f, 30),
            newType("EX00", 20066, 0, 1635135542, 12, 4, 12.0f, 30), newType("RO00", 20067, 0, 1635135543, 12, 2, 12.0f, 50),
            newType("BI00", 20068, 0, 1635135544, 6, 1, 36.0f, 40), newType("JA00", 20069, 0, 1635135792, 6, 1, 12.0f, 50),
            newType("SP00", 20070, 0, 1635135793, 6, 1, 12.0f, 60), newType("GO00", 20071, 0, 1635135794, 1, 1, 12.0f, 20),
            newType("GO01", 20071, 1, 1635135795, 4, 1, 12.0f, 30)};

    static int count() {
        return types.length;
    }

    public static SpriteEntity createEntity(int type, int index, int damage) {
        SpriteEntity unit;
        short[] skipPairs = null;
        // Only type 20068 gets a two-element skip-pair array, {0, -1}; every other type passes
        // null.
        if (type == 20068) {
            skipPairs = new short[2];
            skipPairs[1] = -1;
        }
        unit = new SiegeUnit(type, index, damage, skipPairs);
        unit.addFlags(8);
        return unit;
    }

    static AttackProfile typeAt(int index) {
        return types[index];
    }

    /**
     * Linear scan through PairMatcher that returns null when no entry matches, so callers that
     * dereference the result need the pair to be in the table.
     */
    static AttackProfile findType(int kind, int level) {
        AttackProfile located = null;
        for (int i = 0; i < types.length; i++) {
            AttackProfile currentType = types[i];
            if (PairMatcher.matches(currentType.getRow(), currentType.getColumn(), kind, level)) {
                located = currentType;
                break;
            }
        }
        return located;
    }

    /**
     * The last two arguments reach the AttackProfile constructor in swapped order, damage before
     * weight.
     */
    private static AttackProfile newType(String name, int pair, int level, int hash, int columns, int hitPoints,
                                         float weight, int damage) {
        return new AttackProfile(pair, level, name, hash, columns, hitPoints, damage, weight);
    }

    /**
     * A zero spawnTick returns false without drawing a random number. Otherwise the threshold is
     * spawnChance * spawnTick / 1000, e.g. tick 50 and chance 2 give 2 / 20 = 0.1.
     */
    public static boolean rollChance(int spawnTick, float spawnChance) {
        return spawnTick != 0 && MathUtils.randomFloat() < spawnChance / (1000.0f / spawnTick);
    }

    static float damageMultiplier(int pairLevel) {
        return 1.0f + (0.2f * pairLevel);
    }

    /**
     * Each integer division truncates: progress 100 at level 30 gives 3000 / 30 = 100, then 100 /
     * 4 = 25.
     */
    public static final int experienceFor(int progressPercent, int unitLevel) {
        return ((progressPercent * unitLevel) / 30) / 4;
    }

    /**
     * The switch has only a default branch, so the result is 0 for every input.
     */
    public static final int bonusFor(int progressPercent, int pair, int pairLevel) {
        int bonus = 0;
        if (pairLevel != -1) {
            switch (pair) {
                default:
                    break;
            }
        }
        return bonus;
    }

    static float speedMultiplier(int pairLevel) {
        return 1.0f + (0.0f * pairLevel);
    }

    /**
     * Indices 0 to 2 have their own colors; any other index, negatives included, falls back to one
     * shared color.
     */
    public static int colorFor(int index) {
        int color;
        switch (index) {
            case 0:
                color = -9728477;
                break;
            case 1:
                color = -9404272;
                break;
            case 2:
                color = -5230496;
                break;
            default:
                color = -65536;
                break;
        }
        return color;
    }
}
