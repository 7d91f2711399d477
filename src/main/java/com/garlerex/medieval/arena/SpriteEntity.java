/*
 * A level's score state that carries sprite paths, segment parts and pair lists. The constructor
 * derives grade thresholds from the parts' weights. getFrameBuffer builds a pair grid and its
 * frame buffer lazily, and resetFrame drops them; buildDisplay turns that grid, plus one mover per
 * path, into scene nodes. collectInto reports the buffer, the overlay pairs and the set index to a
 * parent list.
 */
package com.garlerex.medieval.arena;

import com.nornetor.array.IntArray;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.engine.level.LevelCell;
import com.nornetor.engine.level.ScoreState;
import com.nornetor.geometry.Spline;
import com.nornetor.b.records.CountedPairs;
import com.nornetor.b.records.PairList;
import com.nornetor.settings.PropertyStore;
import com.nornetor.tags.TagUtil;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

public class SpriteEntity extends ScoreState {
    protected final Spline[] uvs;
    protected final Segment[] parts;
    protected final PairList overlayEffect;
    /**
     * Read as (pair id, level) couples, two entries at a time, so its length needs to be even.
     */
    private short[] skipPairs;
    public float scaleX;
    public float scaleY;
    public float scaleZ;
    /**
     * Null until getFrameBuffer runs, and cleared together with frameBuffer by resetFrame; it
     * holds one entry per path in uvs.
     */
    protected CountedPairs[] grid;
    private PairList frameBuffer;

    public SpriteEntity(int id, int[] audioIds, Spline[] uvs, Segment disc, PairList overlayEffect, short[] skipPairs, float scaleX, float scaleY, float scaleZ) {
        this(id, audioIds, uvs, new Segment[]{disc}, overlayEffect, skipPairs, scaleX, scaleY, scaleZ);
    }

    public SpriteEntity(int id, int[] audioIds, Spline[] uvs, Segment[] inits, PairList overlayEffect, short[] upgradePairs, float scaleX, float scaleY, float scaleZ) {
        this(id, audioIds, uvs, inits, overlayEffect, upgradePairs, 1.0f, scaleX, scaleY, scaleZ);
    }

    public SpriteEntity(int id, int[] audioIds, Spline[] uvs, Segment[] inits, PairList overlayEffect,
                        short[] upgradePairs, float effectScale, float scaleX, float scaleY, float scaleZ) {
        // The display text comes from a key packed from the id's set and level indices.
        super(id, new StringText(TagUtil.unpackString(encodeKey(id))), 0, audioIds);
        this.uvs = uvs;
        this.parts = inits;
        this.overlayEffect = overlayEffect;
        // Assigned before the cost loop because paddedSize reads it.
        skipPairs = upgradePairs;
        setScale(scaleX, scaleY, scaleZ);
        int totalWeight = 0;
        for (int i = 0; i < inits.length; i++) {
            totalWeight += inits[i].computeWeight();
        }
        // Index 0 stays 0, index 1 is the summed weight and index 2 is 1.5 times it. With weight
        // 20 and scale 1, index 1 becomes 20 + experienceFor(20, 30) = 25 and index 2 becomes 30 +
        // 7 = 37.
        int[] costs = new int[3];
        costs[1] = totalWeight;
        costs[2] = (totalWeight * 15) / 10;
        for (int i3 = 1; i3 < costs.length; i3++) {
            costs[i3] = (int) (costs[i3] * effectScale);
            costs[i3] = costs[i3] + paddedSize(costs[i3]);
        }
        setGradeThresholds(costs);
    }

    /**
     * The copy refers to the same arrays, lists, grid and buffer as the source, so a change made
     * through one is seen through the other; resetFrame clears only the references of the object
     * it is called on.
     */
    public SpriteEntity(SpriteEntity entity) {
        super(entity);
        scaleX = entity.scaleX;
        scaleY = entity.scaleY;
        scaleZ = entity.scaleZ;
        overlayEffect = entity.overlayEffect;
        uvs = entity.uvs;
        parts = entity.parts;
        grid = entity.grid;
        frameBuffer = entity.frameBuffer;
        skipPairs = entity.skipPairs;
    }

    protected static Mover loadUvSprite(GameArena arena, Spline uv, int variant) {
        Mover mover = (Mover) arena.newObjectNoCreate(20050, variant, uv);
        mover.init();
        return mover;
    }

    protected static Mover[] loadUvSprites(GameArena arena, Spline[] uvs, int variant) {
        Mover[] sprites = new Mover[uvs.length];
        for (int spriteIndex = 0; spriteIndex < uvs.length; spriteIndex++) {
            sprites[spriteIndex] = loadUvSprite(arena, uvs[spriteIndex], variant);
        }
        return sprites;
    }

    /**
     * The grid needs at least as many entries as there are movers, because marker i takes grid
     * entry i and mover i.
     */
    protected static Spawner[] createMarkers(GameArena arena, CountedPairs[] grid, Mover[] movers) {
        Spawner[] markers = new Spawner[movers.length];
        for (int spawnerIndex = 0; spawnerIndex < markers.length; spawnerIndex++) {
            Spawner spawner = (Spawner) arena.spawnNode(20040, 0, null);
            spawner.setPattern(grid[spawnerIndex]);
            spawner.setOwner(movers[spawnerIndex]);
            markers[spawnerIndex] = spawner;
        }
        return markers;
    }

    /**
     * Returns one input as it is when the other is null, and a new merged array, base first, only
     * when both are present.
     */
    protected static short[] concatPairs(short[] basePairs, short[] overrideRules) {
        if (overrideRules != null) {
            if (basePairs == null) {
                basePairs = overrideRules;
            } else {
                short[] merged = new short[basePairs.length + overrideRules.length];
                System.arraycopy(basePairs, 0, merged, 0, basePairs.length);
                System.arraycopy(overrideRules, 0, merged, basePairs.length, overrideRules.length);
                basePairs = merged;
            }
        }
        return basePairs;
    }

    /**
     * Builds the buffer at depth 0 if none exists yet.
     */
    private PairList resolveBuffer() {
        return frameBuffer == null ? getFrameBuffer(0) : frameBuffer;
    }

    private static int encodeKey(int sceneIndex) {
        // Adding 48, the character code of '0', turns the set index into a digit character.
        return TagUtil.packCodeWithIndex(TagUtil.packFourChars('L', (char) (KillAchievement.getSetIndex(sceneIndex) + 48), '0', '0'), KillAchievement.getLevelIndex(sceneIndex));
    }

    private int paddedSize(int sizeValue) {
        int padded = EnemyCatalog.experienceFor(sizeValue, 30);
        if (skipPairs != null) {
            for (int i = 0; i < skipPairs.length; i += 2) {
                padded += EnemyCatalog.bonusFor(sizeValue, skipPairs[i + 0], skipPairs[i + 1]);
            }
        }
        return padded;
    }

    /**
     * Reads grid directly, so getFrameBuffer must have run since the last resetFrame.
     */
    public SceneNode buildDisplay(GameArena arena, int unused) {
        Mover[] movers = loadUvSpriteList(arena, uvs);
        Spawner[] spawners = createMarkers(arena, grid, movers);
        SceneNode node = arena.spawnEntity(8, true);
        NodeUtils.countAttached(node, movers);
        NodeUtils.countAttached(node, spawners);
        return node;
    }

    public void setScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }

    protected void bindGrid(PairList buffer) {
        buffer.addAllOf(grid);
    }

    @Override
    public void collectInto(PairList parent, int quantity) {
        super.collectInto(parent, quantity);
        // Buffer pairs are added only where they are missing, overlay pairs are added as they are,
        // and the set index comes last under pair id 20000.
        parent.addMissing(resolveBuffer());
        if (overlayEffect != null) {
            parent.addAll((IntArray) overlayEffect);
        }
        parent.addPair(20000, getSetIndex());
    }

    @Override
    protected boolean matchesCell(LevelCell trackedEntry, PropertyStore properties, boolean allowZero) {
        // True when the stored kill count for this profile is zero or absent; the entry must be an
        // AttackProfile.
        return properties.getIntOr(ProgressTracker.killsKey((AttackProfile) trackedEntry), 0) == 0;
    }

    protected Mover[] loadUvSpriteList(GameArena arena, Spline[] uvs) {
        return loadUvSprites(arena, uvs, 0);
    }

    protected final CountedPairs[] createGrid(int count) {
        return createSizedGrid(count, 64, 64);
    }

    protected CountedPairs[] createLayeredGrid(int count, int baseLayer) {
        CountedPairs[] grid = createGrid(count);
        for (int i = 0; i < parts.length; i++) {
            parts[i].apply(grid, baseLayer);
        }
        return grid;
    }

    protected CountedPairs[] createSizedGrid(int count, int cols, int rows) {
        CountedPairs[] grid = new CountedPairs[count];
        for (int index = 0; index < count; index++) {
            grid[index] = new CountedPairs(cols, rows);
        }
        return grid;
    }

    int getSetIndex() {
        return KillAchievement.getSetIndex(getTag());
    }

    /**
     * depth is used only on the first build; later calls return the existing buffer whatever depth
     * they pass.
     */
    public final PairList getFrameBuffer(int depth) {
        if (frameBuffer == null) {
            grid = createLayeredGrid(uvs.length, depth);
            frameBuffer = new PairList(8, 8);
            bindGrid(frameBuffer);
        }
        return frameBuffer;
    }

    public final short[] getSkipPairs() {
        return skipPairs;
    }

    final void resetFrame() {
        frameBuffer = null;
        grid = null;
    }

    /**
     * Returns Integer.MIN_VALUE for an empty grid.
     */
    public int maxHeight() {
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < grid.length; i++) {
            int counter = grid[i].getCounter();
            if (counter > max) {
                max = counter;
            }
        }
        return max;
    }

    public final SpriteEntity withFlag4() {
        addFlags(4);
        return this;
    }

    @Override
    public Object copy() {
        return new SpriteEntity(this);
    }
}
