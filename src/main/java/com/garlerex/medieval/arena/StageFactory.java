/*
 * Builds three fixed stage layouts and returns one per stage index. All tables are static and are
 * filled once, in textual order, while the class initializes: PairList lists, ids from
 * KillAchievement.toLevelId, and three SpriteEntity arrays whose entries carry Segment sequences
 * built by the protected helpers at the bottom. createStage picks one array by index and wraps it
 * in a UnitGroup, along with the entry at the same index in the name table and the leaderboard
 * table. So index 0, 1 and 2 must line up across all three. Entries name other entries by those
 * ids, and the sets link into one another.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.records.PairList;
import com.nornetor.tags.NameLookup;
import com.nornetor.tags.TagUtil;
import com.nornetor.b.ai.text.IntText;

/**
 * Holds only static members; nothing in this class creates an instance of it.
 */
public abstract class StageFactory
{
    /**
     * Indexed by stage number 0 to 2, parallel to leaderboardIds and to the three frame sets
     * chosen in createStage. Adding a stage means extending both tables and adding a case to that
     * switch.
     */
    private static final String[] stageNames =
            {"woods", "graveyard", "factory"};

    /**
     * Uses the same indexing as stageNames, so getLeaderboardId(1) returns
     * "leaderboard_spookier_graveyard".
     */
    private static final String[] leaderboardIds =
            {"leaderboard_spooky_woods",
            "leaderboard_spookier_graveyard",
            "leaderboard_fear_factory"};

    static {
        Object empty = PairList.EMPTY;
    }

    /**
     * Every int array given to a PairList below has an even length, written as pairs. clipA holds
     * one pair and clipL holds two. Each list is a single shared object: any entry that names
     * clipL gets this same instance, and clipL is used by several entries in the first two frame
     * sets.
     */
    static final PairList clipA = new PairList(new int[]{20060, 0});
    static final PairList clipB = new PairList(new int[]{20061, 0});
    static final PairList clipC = new PairList(new int[]{20070, 0});
    static final PairList clipD = new PairList(new int[]{20060, 1});
    static final PairList clipE = new PairList(new int[]{20067, 0});
    static final PairList clipF = new PairList(new int[]{20063, 0});
    static final PairList clipG = new PairList(new int[]{20062, 0});
    static final PairList clipH = new PairList(new int[]{20066, 0});
    static final PairList clipI = new PairList(new int[]{20069, 0});
    static final PairList clipJ = new PairList(new int[]{20071, 0});
    static final PairList clipK = new PairList(new int[]{20071, 1});
    /**
     * The longer lists join single pairs from above. clipL is clipA's pair followed by clipB's,
     * and clipM adds clipJ's pair after those two.
     */
    static final PairList clipL =
            new PairList(new int[]{20060, 0, 20061, 0});
    static final PairList clipM =
            new PairList(new int[]{20060, 0, 20061, 0, 20071, 0});
    static final PairList clipN =
            new PairList(new int[]{20060, 0, 20061, 0, 20071, 1});
    static final PairList clipO =
            new PairList(new int[]{20071, 0, 20071, 1});
    static final PairList clipP =
            new PairList(new int[]{20067, 0, 20060, 0});
    static final PairList clipQ =
            new PairList(new int[]{20067, 0, 20071, 0});
    static final PairList clipR =
            new PairList(new int[]{20067, 0, 20066, 0});
    static final PairList clipS =
            new PairList(new int[]{20060, 1, 20071, 0});
    static final PairList clipT =
            new PairList(new int[]{20060, 1, 20070, 0});
    /**
     * clipU is clipM followed by the pair (20060, 1), which clipD holds on its own.
     */
    static final PairList clipU =
            new PairList(new int[]{20060, 0, 20061, 0, 20071, 0, 20060, 1});
    static final PairList clipV =
            new PairList(new int[]{20067, 0, 20063, 0});
    static final PairList clipW =
            new PairList(new int[]{20067, 0, 20062, 0});
    static final PairList clipX =
            new PairList(new int[]{20063, 0, 20062, 0});
    static final PairList clipY =
            new PairList(new int[]{20060, 0, 20061, 0, 20071, 1, 20067, 0, 20063, 0});
    static final PairList clipZ =
            new PairList(new int[]{20060, 0, 20061, 0, 20071, 1, 20067, 0, 20062, 0});

    static final PairList clipUpperA =
            new PairList(new int[]{20067, 0, 20063, 0, 20062, 0});
    static final PairList clipUpperB =
            new PairList(new int[]{20060, 0, 20061, 0, 20066, 0});
    static final PairList clipUpperC =
            new PairList(new int[]{20071, 1, 20066, 0});
    /**
     * clipUpperE holds all eleven distinct pairs found in clipA to clipK. clipUpperF is clipUpperE
     * without clipC's pair, and clipUpperD is a shorter selection of the same pairs.
     */
    static final PairList clipUpperD =
            new PairList(new int[]{20060, 0, 20061, 0, 20071, 0, 20071, 1, 20060, 1, 20067, 0,
                    20063, 0, 20062, 0});
    static final PairList clipUpperE =
            new PairList(new int[]{20060, 0, 20061, 0, 20071, 0, 20071, 1, 20070, 0, 20069, 0,
                    20067, 0, 20066, 0, 20060, 1, 20063, 0, 20062, 0});
    static final PairList clipUpperF =
            new PairList(new int[]{20060, 0, 20061, 0, 20071, 0, 20071, 1, 20069, 0, 20067, 0,
                    20066, 0, 20060, 1, 20063, 0, 20062, 0});
    static final PairList clipUpperG =
            new PairList(new int[]{20060, 0, 20061, 0, 20071, 0, 20071, 1, 20070, 0, 20069, 0,
                    20067, 0, 20066, 0, 20060, 1, 20063, 0, 20062, 0});
    /**
     * clipUpperH and clipUpperJ are only passed as the list argument that follows the segments in
     * an entry, never to a segment helper.
     */
    static final PairList clipUpperH = new PairList(new int[]{20003, 0});
    static final PairList clipUpperI = new PairList(new int[]{20003, 1});
    static final PairList clipUpperJ = new PairList(new int[]{20003, 0, 20003, 1});

    /**
     * Every entry below that passes unitFlags is given this same array object by this class.
     */
    private static final short[] unitFlags =
            {1, 1};

    /**
     * Each id is computed once from a row and a column. The row matches the frame set (0, 1 or 2),
     * and the column matches the entry's position in that set, so frameR1C5 is the id of the sixth
     * entry of frameSetOne. Row 0 has sixteen columns. These fields must stay above the frame
     * sets, because static fields initialize top to bottom and frameR0C15 already reads frameR1C0
     * from the next row.
     */
    private static final int frameR0C0 = KillAchievement.toLevelId(0, 0);
    private static final int frameR0C1 = KillAchievement.toLevelId(0, 1);
    private static final int frameR0C2 = KillAchievement.toLevelId(0, 2);
    private static final int frameR0C3 = KillAchievement.toLevelId(0, 3);
    private static final int frameR0C4 = KillAchievement.toLevelId(0, 4);
    private static final int frameR0C5 = KillAchievement.toLevelId(0, 5);
    private static final int frameR0C6 = KillAchievement.toLevelId(0, 6);
    private static final int frameR0C7 = KillAchievement.toLevelId(0, 7);
    private static final int frameR0C8 = KillAchievement.toLevelId(0, 8);
    private static final int frameR0C9 = KillAchievement.toLevelId(0, 9);
    private static final int frameR0C10 = KillAchievement.toLevelId(0, 10);
    private static final int frameR0C11 = KillAchievement.toLevelId(0, 11);
    private static final int frameR0C12 = KillAchievement.toLevelId(0, 12);
    private static final int frameR0C13 = KillAchievement.toLevelId(0, 13);
    private static final int frameR0C14 = KillAchievement.toLevelId(0, 14);
    private static final int frameR0C15 = KillAchievement.toLevelId(0, 15);
    /**
     * Row 1 has eighteen columns. In frameSetOne, entries C0 to C7 form a closed ring (C0 lists C7
     * and C1, C7 lists C6 and C0). C8 to C15 form a second ring the same way. C4 and C12 list each
     * other, joining the two rings, while C3 and C5 also lead to C16 and C17, whose own link
     * arrays are null.
     */
    private static final int frameR1C0 = KillAchievement.toLevelId(1, 0);
    private static final int frameR1C1 = KillAchievement.toLevelId(1, 1);
    private static final int frameR1C2 = KillAchievement.toLevelId(1, 2);
    private static final int frameR1C3 = KillAchievement.toLevelId(1, 3);
    private static final int frameR1C4 = KillAchievement.toLevelId(1, 4);
    private static final int frameR1C5 = KillAchievement.toLevelId(1, 5);
    private static final int frameR1C6 = KillAchievement.toLevelId(1, 6);
    private static final int frameR1C7 = KillAchievement.toLevelId(1, 7);
    private static final int frameR1C8 = KillAchievement.toLevelId(1, 8);
    private static final int frameR1C9 = KillAchievement.toLevelId(1, 9);
    private static final int frameR1C10 = KillAchievement.toLevelId(1, 10);
    private static final int frameR1C11 = KillAchievement.toLevelId(1, 11);
    private static final int frameR1C12 = KillAchievement.toLevelId(1, 12);
    private static final int frameR1C13 = KillAchievement.toLevelId(1, 13);
    private static final int frameR1C14 = KillAchievement.toLevelId(1, 14);
    private static final int frameR1C15 = KillAchievement.toLevelId(1, 15);
    private static final int frameR1C16 = KillAchievement.toLevelId(1, 16);
    private static final int frameR1C17 = KillAchievement.toLevelId(1, 17);
    /**
     * Row 2 has seventeen columns, one per entry of frameSetTwo, and frameR2C0 is also listed by
     * frameR1C8 in the previous set.
     */
    private static final int frameR2C0 = KillAchievement.toLevelId(2, 0);
    private static final int frameR2C1 = KillAchievement.toLevelId(2, 1);
    private static final int frameR2C2 = KillAchievement.toLevelId(2, 2);
    private static final int frameR2C3 = KillAchievement.toLevelId(2, 3);
    private static final int frameR2C4 = KillAchievement.toLevelId(2, 4);
    private static final int frameR2C5 = KillAchievement.toLevelId(2, 5);
    private static final int frameR2C6 = KillAchievement.toLevelId(2, 6);
    private static final int frameR2C7 = KillAchievement.toLevelId(2, 7);
    private static final int frameR2C8 = KillAchievement.toLevelId(2, 8);
    private static final int frameR2C9 = KillAchievement.toLevelId(2, 9);
    private static final int frameR2C10 = KillAchievement.toLevelId(2, 10);
    private static final int frameR2C11 = KillAchievement.toLevelId(2, 11);
    private static final int frameR2C12 = KillAchievement.toLevelId(2, 12);
    private static final int frameR2C13 = KillAchievement.toLevelId(2, 13);
    private static final int frameR2C14 = KillAchievement.toLevelId(2, 14);
    private static final int frameR2C15 = KillAchievement.toLevelId(2, 15);
    private static final int frameR2C16 = KillAchievement.toLevelId(2, 16);

    /**
     * Holds sixteen entries, mostly a chain in which each lists the next column's id. Entry 4
     * branches to 5 and 6, and entries 5, 6, 9 to 12 list back to earlier ones. The last entry
     * links to frameR1C0, the first entry of frameSetOne, so this set leads into the next. In
     * every entry of all three sets, the first argument to ShapeFactory.createUnitSetFor equals
     * the layer passed to that entry's segments, here 3 or 4. Keep them in step when editing. The
     * middle of the three floats is 0 throughout this set.
     */
    private static SpriteEntity[] frameSetZero =
            new SpriteEntity[]
            {
                    new SpriteEntity(frameR0C0,
                            new int[]{frameR0C1},
                            ShapeFactory.createUnitSetFor(3, 0),
                            singleFrame(clipA, 3),
                            null, null,
                            -104.0F, 0.0F,
                            -18.0F),
                    new SpriteEntity(frameR0C1,
                            new int[]{frameR0C2},
                            ShapeFactory.createUnitSetFor(3, 0),
                            singleFrame(clipB, 3),
                            null, null,
                            -40.0F, 0.0F,
                            -18.0F),
                    new SpriteEntity(frameR0C2,
                            new int[]{frameR0C3},
                            ShapeFactory.createUnitSetFor(3, 1),
                            newTimedFrame(clipL, 0, 0, 2, 3, -2147483644),
                            null, null,
                            -54.4F, 0.0F,
                            -51.0F),
                    new SpriteEntity(frameR0C3,
                            new int[]{frameR0C4},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newTimedFrame(clipL, 0, 1, 2, 3, -2147483644),
                            null, null,
                            -16.0F, 0.0F,
                            -72.0F),
                    new SpriteEntity(frameR0C4,
                            new int[]{frameR0C5, frameR0C6},
                            ShapeFactory.createUnitSetFor(3, 1),
                            newTimedFrame(clipL, 2, 1, 2, 3, -2147483644),
                            null, null,
                            16.0F, 0.0F,
                            -45.0F),
                    new SpriteEntity(frameR0C5,
                            new int[]{frameR0C4, frameR0C6},
                            ShapeFactory.createUnitSetFor(3, 2),
                            newTimedFrame(clipL, 2, 2, 2, 3, -2147483644),
                            null, null,
                            64.0F, 0.0F,
                            -60.0F),
                    new SpriteEntity(frameR0C6,
                            new int[]{frameR0C4, frameR0C5, frameR0C7},
                            ShapeFactory.createUnitSetFor(3, 0),
                            singleFrame(clipJ, 3),
                            null, null,
                            64.0F, 0.0F,
                            -19.800001F),
                    new SpriteEntity(frameR0C7,
                            new int[]{frameR0C8},
                            ShapeFactory.createUnitSetFor(3, 1),
                            newTimedFrame(clipJ, 1, 0, 2, 3, -2147483644),
                            null, null,
                            0.0F, 0.0F,
                            -12.0F),
                    new SpriteEntity(frameR0C8,
                            new int[]{frameR0C9},
                            ShapeFactory.createUnitSetFor(4, 0),
                            newTimedFrame(clipM, 0, 1, 2, 4, -2147483644),
                            clipUpperH, null,
                            12.0F, 0.0F,
                            19.800001F),
                    new SpriteEntity(frameR0C9,
                            new int[]{frameR0C10, frameR0C12},
                            ShapeFactory.createUnitSetFor(3, 0),
                            singleFrame(clipD, 3),
                            null, null,
                            -26.400002F, 0.0F,
                            33.0F),
                    new SpriteEntity(frameR0C10,
                            new int[]{frameR0C9, frameR0C11},
                            ShapeFactory.createUnitSetFor(3, 2),
                            newTimedFrame(clipM, 2, 2, 3, 3, -2147483644),
                            clipUpperJ, null,
                            -72.0F, 0.0F,
                            33.0F),
                    new SpriteEntity(frameR0C11,
                            new int[]{frameR0C10, frameR0C12},
                            ShapeFactory.createUnitSetFor(3, 1),
                            newTimedFrame(clipU, 2, 1, 3, 3, -2147483644),
                            clipUpperH, null,
                            -80.0F, 0.0F,
                            60.0F),
                    new SpriteEntity(frameR0C12,
                            new int[]{frameR0C9, frameR0C11, frameR0C13},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newTimedFrame(clipS, 2, 2, 2, 3, -2147483644),
                            clipUpperH, null,
                            -20.0F, 0.0F,
                            60.0F),
                    new SpriteEntity(frameR0C13,
                            new int[]{frameR0C14},
                            ShapeFactory.createUnitSetFor(4, 1),
                            newTimedFrame(clipU, 2, 2, 4, 4, -2147483644),
                            clipUpperH, null,
                            26.400002F, 0.0F,
                            57.0F),
                    new SpriteEntity(frameR0C14,
                            new int[]{frameR0C15},
                            ShapeFactory.createUnitSetFor(4, 2),
                            newTimedFrame(clipU, 2, 1, 5, 4, -2147483644),
                            clipUpperJ, null,
                            64.0F, 0.0F,
                            36.0F),
                    new SpriteEntity(frameR0C15,
                            new int[]{frameR1C0},
                            ShapeFactory.createUnitSetFor(4, 0),
                            newAlternating(clipU, 2, 1, clipJ, 6, 4),
                            clipUpperH, null,
                            96.0F, 0.0F,
                            7.7999997F)
            };

    /**
     * LineFormation entries take an extra int before the floats. C8, C9 and C13 to C15 pass four
     * floats instead of three, the first below 1. For C0 to C7, the outer values lie on an ellipse
     * with half-axes 100 and 60 sampled every 45 degrees: the diagonal points use 70.7 = 0.707 ×
     * 100 and 42.42 = 0.707 × 60. C8 to C15 repeat this with 55 and 30, giving 38.885 = 0.707 × 55
     * and 21.21 = 0.707 × 30.
     */
    private static SpriteEntity[] frameSetOne =
            new SpriteEntity[]
            {
                    new LineFormation(frameR1C0,
                            new int[]{frameR1C1, frameR1C7},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newTimedFrame(clipL, 2, 1, 2, 3, -2147483645),
                            null, null,
                            0,
                            -100.0F, 0.0F, 0.0F),
                    new LineFormation(frameR1C1,
                            new int[]{frameR1C0, frameR1C2},
                            ShapeFactory.createUnitSetFor(3, 2),
                            newTimedFrame(clipO, 2, 1, 3, 3, -2147483645),
                            null, null,
                            0,
                            -70.700005F, 0.0F, -42.420002F),
                    new LineFormation(frameR1C2,
                            new int[]{frameR1C1, frameR1C3},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newLoopFrame(clipF, 3),
                            null, null,
                            0,
                            0.0F, 0.0F, -60.0F),
                    new LineFormation(frameR1C3,
                            new int[]{frameR1C2, frameR1C4, frameR1C16},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newAlternating(clipL, 0, 1, clipF, 3, 3), clipUpperH, unitFlags,
                            0,
                            70.700005F, 0.0F, -42.420002F),
                    new LineFormation(frameR1C4,
                            new int[]{frameR1C3, frameR1C5, frameR1C12},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newLoopFrame(clipE, 3),
                            null, null,
                            0,
                            100.0F, 0.0F, 0.0F),
                    new LineFormation(frameR1C5,
                            new int[]{frameR1C4, frameR1C6, frameR1C17},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newAlternating(clipL, 0, 1, clipG, 3, 3), clipUpperH, unitFlags,
                            0,
                            70.700005F, 0.0F, 42.420002F),
                    new LineFormation(frameR1C6,
                            new int[]{frameR1C5, frameR1C7},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newLoopFrame(clipG, 3),
                            null, null,
                            0,
                            0.0F, 0.0F, 60.0F),
                    new LineFormation(frameR1C7,
                            new int[]{frameR1C6, frameR1C0},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newTimedFrame(clipN, 2, 1, 3, 3, -2147483645),
                            null, null,
                            0,
                            -70.700005F, 0.0F, 42.420002F),
                    new LineFormation(frameR1C8,
                            new int[]{frameR1C15, frameR1C9, frameR2C0},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newAlternating(clipUpperD, 2, 1, clipX, 6, 3),
                            clipUpperH, unitFlags,
                            0, 0.8F, -55.0F, 0.0F, 0.0F),
                    new LineFormation(frameR1C9,
                            new int[]{frameR1C8, frameR1C10},
                            ShapeFactory.createUnitSetFor(2, 1),
                            newAlternating(clipZ, 2, 1, clipW, 5, 2),
                            clipUpperH, null,
                            1, 0.9F, -38.885002F, 0.0F, -21.210001F),
                    new LineFormation(frameR1C10,
                            new int[]{frameR1C9, frameR1C11},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newAlternating(clipY, 2, 1, clipV, 5, 3),
                            clipUpperJ, unitFlags,
                            0, 0.0F, 0.0F, -30.0F),
                    new LineFormation(frameR1C11,
                            new int[]{frameR1C10, frameR1C12},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newTimedFrame(clipP, 2, 2, 3, 3, -2147483645),
                            null, null,
                            0,
                            38.885002F, 0.0F, -21.210001F),
                    new LineFormation(frameR1C12,
                            new int[]{frameR1C11, frameR1C13, frameR1C4},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newTimedFrame(clipUpperD, 2, 1, 4, 3, -2147483645),
                            null, null,
                            0,
                            55.0F, 0.0F, 0.0F),
                    new LineFormation(frameR1C13,
                            new int[]{frameR1C12, frameR1C14},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newTimedFrame(clipQ, 2, 2, 3, 3, -2147483645),
                            null, null,
                            0,
                            0.95F, 38.885002F, 0.0F, 21.210001F),
                    new LineFormation(frameR1C14,
                            new int[]{frameR1C13, frameR1C15},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newAlternating(clipZ, 2, 1, clipW, 5, 3),
                            clipUpperH, unitFlags,
                            0, 0.95F, 0.0F, 0.0F, 30.0F),
                    new LineFormation(frameR1C15,
                            new int[]{frameR1C14, frameR1C8},
                            ShapeFactory.createUnitSetFor(2, 0),
                            newAlternating(clipY, 2, 1, clipV, 5, 2),
                            clipUpperJ, null,
                            1, 0.95F, -38.885002F, 0.0F, 21.210001F),
                    new LineFormation(frameR1C16, null,
                            ShapeFactory.createUnitSetFor(2, 1),
                            newSegment(clipA, 0, 32, 2), null, null,
                            1, 100.0F, 0.0F, -60.0F),
                    new LineFormation(frameR1C17, null,
                            ShapeFactory.createUnitSetFor(2, 1),
                            newSegment(clipL, 1, 32, 2), clipUpperJ, null,
                            1, 100.0F, 0.0F, 60.0F)
            };

    /**
     * Mixes helper-built segments with hand-built TileSegment arrays. Through truncateFrames, C5
     * cycles five segments to twenty, C7 three to nine, and C8 two to eight. C12 and C15 pass a
     * two-segment array directly, together with a unit set joined by ShapeFactory.concatUnits. C7
     * and C14 have null links, and C14 is reached only from C15. The array stores whatever
     * withFlag4() returns for C14. The position floats (the first of three, or the second of four)
     * are 1.04 times -100, -70, -36, -5, 20, 55 and 95; for example, 72.8 = 1.04 × 70.
     */
    private static SpriteEntity[] frameSetTwo =
            new SpriteEntity[]
            {
                    new TroopUnit(frameR2C0,
                            new int[]{frameR2C1, frameR2C4},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newLoopFrame(clipC, 3),
                            null, null,
                            0,
                            -104.0F, 0.0F, 0.0F),
                    new TroopUnit(frameR2C1,
                            new int[]{frameR2C1, frameR2C2},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newTimedFrame(clipT, 2, 2, 3, 3, -2147483645),
                            null, null,
                            2,
                            -104.0F, 0.0F, -60.0F),
                    new TroopUnit(frameR2C2,
                            new int[]{frameR2C3},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newLoopFrame(clipH, 3),
                            null, null,
                            1,
                            -72.799995F, 0.0F, -60.0F),
                    new TroopUnit(frameR2C3,
                            new int[]{frameR2C2, frameR2C9, frameR2C12},
                            ShapeFactory.createUnitSetFor(4, 1),
                            newTimedFrame(clipH, 2, 0, 3, 4, -2147483645),
                            null, null,
                            3,
                            -5.2000003F, 0.0F, -60.0F),
                    new TroopUnit(frameR2C4,
                            new int[]{frameR2C0, frameR2C5},
                            ShapeFactory.createUnitSetFor(3, 0),
                            newLoopFrame(clipI, 3),
                            null, null,
                            1,
                            -72.799995F, 0.0F, 36.0F),
                    new TroopUnit(frameR2C5,
                            new int[]{frameR2C4, frameR2C6, frameR2C8},
                            ShapeFactory.createUnitSetFor(4, 0),
                            truncateFrames(new Segment[]{
                                    new TileSegment(4, clipUpperE, 2, 1, 4, 1, -2147483647, -2147483646),
                                    new TileSegment(4, clipI, 2, 0, 1),
                                    new TileSegment(4, clipK, 2, 0, 1),
                                    new TileSegment(4, clipI, 2, 0, 1),
                                    new TileSegment(4, clipK, 2, 0, 1, 1, -2147483647, -2147483646)
                            }, 20),
                            null, null,
                            2,
                            -37.440002F, 0.0F, 54.0F),
                    new TroopUnit(frameR2C6,
                            new int[]{frameR2C7},
                            ShapeFactory.createUnitSetFor(3, 2),
                            newTimedFrame(clipUpperE, 2, 1, 6, 3, -2147483645),
                            clipUpperJ, unitFlags,
                            3,
                            0.95F, -37.440002F, 0.0F, 0.0F),
                    new TroopUnit(frameR2C7, null,
                            ShapeFactory.createUnitSetFor(5, 0),
                            tripleFrames(
                                    new TileSegment(5, clipA, 2, 0, 4),
                                    new TileSegment(5, clipB, 2, 0, 4),
                                    new TileSegment(5, clipH, 2, 0, 3),
                                    9),
                            null, null,
                            3,
                            -37.440002F, 0.0F, -36.0F),
                    new TroopUnit(frameR2C8,
                            new int[]{frameR2C5, frameR2C9, frameR2C11},
                            ShapeFactory.createUnitSetFor(4, 0),
                            pairFrames(
                                    new TileSegment(4, clipUpperE, 2, 1, 4, 1, -2147483647, -2147483647),
                                    new TileSegment(4, clipH, 2, 1, 3, 1, -2147483647, -2147483646),
                                    8),
                            clipUpperJ, null,
                            2,
                            -5.2000003F, 0.0F, 54.0F),
                    new TroopUnit(frameR2C9,
                            new int[]{frameR2C3, frameR2C8, frameR2C10},
                            ShapeFactory.createUnitSetFor(4, 0),
                            newTimedFrame(clipUpperE, 2, 1, 5, 4, -2147483645),
                            clipUpperJ, unitFlags,
                            1,
                            -5.2000003F, 0.0F, 0.0F),
                    new TroopUnit(frameR2C10,
                            new int[]{frameR2C9, frameR2C11, frameR2C12},
                            ShapeFactory.createUnitSetFor(4, 1),
                            newAlternating(clipUpperE, 2, 1, clipC, 3, 4),
                            clipUpperJ, null,
                            1,
                            20.800001F, 0.0F, 0.0F),
                    new TroopUnit(frameR2C11,
                            new int[]{frameR2C8, frameR2C10, frameR2C13},
                            ShapeFactory.createUnitSetFor(4, 0),
                            newTimedFrame(clipC, 1, 1, 3, 4, -2147483645),
                            clipUpperJ, null,
                            0,
                            20.800001F, 0.0F, 36.0F),
                    new TroopUnit(frameR2C12,
                            new int[]{frameR2C3, frameR2C10, frameR2C13},
                            ShapeFactory.concatUnits(
                                    ShapeFactory.createUnitSetFor(3, 0),
                                    ShapeFactory.selectUnitSet(2, 2, true)),
                            new Segment[]{
                                    new TileSegment(3, clipUpperF, 2, 1, 4, 8, -2147483647, -2147483646),
                                    new TileSegment(3, 2, clipC, 2, 0, 4, 8, 0, -2147483647, -2147483646, 12.0F)},
                            clipUpperJ, unitFlags,
                            1,
                            57.2F, 0.0F, -42.0F),
                    new TroopUnit(frameR2C13,
                            new int[]{frameR2C11, frameR2C12, frameR2C15, frameR2C16},
                            ShapeFactory.createUnitSetFor(5, 1),
                            newTimedFrame(clipUpperC, 2, 1, 4, 5, -2147483645),
                            clipUpperJ, null,
                            3,
                            57.2F, 0.0F, 33.6F),
                    new TroopUnit(frameR2C14, null,
                            ShapeFactory.createUnitSetFor(5, 0),
                            newTimedFrame(clipUpperE, 2, 1, 6, 5, -2147483645),
                            clipUpperJ, unitFlags,
                            1,
                            0.8F, 98.799995F, 0.0F, -13.2F).withFlag4(),
                    new TroopUnit(frameR2C15,
                            new int[]{frameR2C14},
                            ShapeFactory.concatUnits(
                                    ShapeFactory.createUnitSetFor(4, 0),
                                    ShapeFactory.selectUnitSet(2, 2, true)),
                            new Segment[]{
                                    new TileSegment(4, clipUpperF, 2, 1, 4, 8, -2147483647, -2147483646),
                                    new TileSegment(4, 2, clipC, 2, 0, 4, 8, 0, -2147483647, -2147483646, 12.0F)},
                            clipUpperJ, unitFlags,
                            3,
                            0.98F, 98.799995F, 0.0F, 33.6F),
                    new TroopUnit(frameR2C16, null,
                            ShapeFactory.createUnitSetFor(3, 0),
                            newTimedFrame(clipR, 2, 2, 4, 3, -2147483647),
                            null, null,
                            2,
                            98.799995F, 0.0F, 60.0F)
            };

    /**
     * Returns a new UnitGroup on each call, but the SpriteEntity array handed over is the static
     * set itself. Every group built here for the same index therefore receives the same array
     * object.
     */
    public static UnitGroup createStage(int index, NameLookup lookup) {
        SpriteEntity[] set = null;
        // There is no default branch, so any index other than 0 to 2 leaves set null at this
        // point.
        switch (index) {
            case 0:
                set = frameSetZero;
                break;
            case 1:
                set = frameSetOne;
                break;
            case 2:
                set = frameSetTwo;
                break;
        }
        // For an index outside 0 to 2 this lookup throws ArrayIndexOutOfBoundsException. A null
        // set from the switch therefore never reaches UnitGroup.
        String name = getStageName(index);
        // The text object is an IntText built from the caller's lookup and a code that
        // TagUtil.packCodeWithIndex forms from a fixed constant and the index. This method never
        // reads lookup itself.
        return new UnitGroup(index, name,
                new IntText(lookup, TagUtil.packCodeWithIndex(1280520240, index)),
                set, getLeaderboardId(index));
    }

    /**
     * Builds one TileSegment with the eleven-argument constructor. It passes zeros where
     * newAlternating's cross segments pass left and right, and layer * 2 next, so
     * singleFrame(clipA, 3) passes 6 there.
     */
    protected static Segment singleFrame(PairList sprites, int layer)
    {
        return new TileSegment(0, layer, sprites, 0, 0, layer * 2,
                1, 0, -2147483646, 0, 12.0F);
    }

    /**
     * Uses the eight-argument TileSegment constructor with a fixed 2 before start and a count of
     * 1. Unlike newTimedFrame, it takes the length as given instead of layer * 2, which is how
     * frameR1C16 and frameR1C17 get 32 with layer 2.
     */
    protected static Segment newSegment(PairList sprites, int start, int length, int layer)
    {
        return new TileSegment(layer, sprites, 2, start, length,
                1, -2147483647, -2147483647);
    }

    /**
     * Maps its parameters onto the eight-argument constructor in the order layer, sprites, leap,
     * offset, layer * 2, frameCount, then a fixed constant and frameTime. For example,
     * newTimedFrame(clipL, 0, 0, 2, 3, t) becomes new TileSegment(3, clipL, 0, 0, 6, 2,
     * -2147483647, t). The frameTime values passed here all lie a few above Integer.MIN_VALUE.
     */
    protected static Segment newTimedFrame(PairList sprites,
                                           int leap, int offset, int frameCount,
                                           int layer, int frameTime) {
        return new TileSegment(layer, sprites, leap, offset, layer * 2,
                frameCount, -2147483647, frameTime);
    }

    /**
     * A plain array lookup with no range check. The index must be 0 to 2; for example,
     * getStageName(2) returns "factory".
     */
    public static String getStageName(int index)
    {
        return stageNames[index];
    }

    /**
     * Cycles a and b until count entries exist. With count 8, as frameR2C8 uses, the result is a,
     * b repeated four times.
     */
    protected static Segment[] pairFrames(Segment a, Segment b, int count)
    {
        return truncateFrames(new Segment[] {a, b}, count);
    }

    /**
     * Works like pairFrames with three segments. frameR2C7 asks for 9, giving a, b, c three times
     * over. A count that is not a multiple of three stops part way, so 7 gives a, b, c, a, b, c,
     * a.
     */
    protected static Segment[] tripleFrames(Segment a, Segment b, Segment c,
                                            int count)
    {
        return truncateFrames(new Segment[]{a, b, c}, count);
    }

    /**
     * Produces crossCount pairs of segments. Even slots hold a cross segment over crossFrames with
     * left and right passed straight through. Odd slots hold a standing segment over standing
     * whose length comes from standing.getElementCount(). For example, newAlternating(clipU, 2, 1,
     * clipJ, 6, 4) yields 12 segments: slots 0 to 10 (even) from clipU with layer * 2 = 8, and
     * slots 1 to 11 (odd) from clipJ. Only slot 11 gets 0 in its tenth argument.
     */
    protected static Segment[] newAlternating(PairList crossFrames, int left, int right,
                                              PairList standing,
                                              int crossCount,
                                              int layer)
    {
        // Sized for exactly two writes per pass. crossCount 0 gives an empty array, and a negative
        // value throws NegativeArraySizeException.
        Segment[] pattern = new Segment[crossCount * 2];
        // patternIndex advances twice per pass while crossIndex advances once, so after pass i it
        // equals 2 * (i + 1).
        for (int crossIndex = 0, patternIndex = 0; crossIndex < crossCount;
                crossIndex++)
        {
            // Has the same constructor shape as singleFrame but places the caller's left and right
            // where singleFrame passes zeros, and uses a different constant in the ninth slot.
            pattern[patternIndex++] = new TileSegment(0, layer,
                    crossFrames, left, right, layer * 2,
                    1, 0, -2147483647, 0, 12.0F);

            // every standing segment except the last one links on to the next cross segment
            pattern[patternIndex++] = new TileSegment(0, layer,
                    standing, 2, 2, standing.getElementCount(),
                    1, 0, -2147483647, (crossIndex < crossCount - 1 ?
                            -2147483645 : 0), 12.0F);
        }
        return pattern;
    }

    // copies the given frames over and over until count entries are filled
    protected static Segment[] truncateFrames(Segment[] frames, int count)
    {
        // The result length is set by count alone. Count 0 returns an empty array without reading
        // frames, while a positive count with an empty frames array throws
        // ArrayIndexOutOfBoundsException on the first read.
        Segment[] pattern = new Segment[count];
        int patternIndex = 0, framesIndex = 0;
        for (; patternIndex < count; patternIndex++)
        {
            // Each slot receives the result of copy() on its source segment, cast back to Segment,
            // not the source reference itself.
            pattern[patternIndex] = (Segment) frames[framesIndex++].copy();
            // Resets to the first source after the last one. With five sources and count 20, as
            // frameR2C5 uses, each source is copied four times, in order.
            if (framesIndex == frames.length) {
                framesIndex = 0;
            }
        }
        return pattern;
    }

    /**
     * Has the same constructor shape as singleFrame but passes 2 and 0 where singleFrame passes 0
     * and 0. It also passes a fixed 4 instead of layer * 2, so with layer 3 the sixth argument is
     * 4 here against 6 there. The ninth constant differs too.
     */
    protected static Segment newLoopFrame(PairList sprites, int layer)
    {
        return new TileSegment(0, layer, sprites, 2, 0, 4, 1, 0,
                -2147483644, 0, 12.0F);
    }

    /**
     * No range check is made; stage must be 0 to 2, the same indices createStage accepts.
     */
    public static String getLeaderboardId(int stage)
    {
        return leaderboardIds[stage];
    }

}
