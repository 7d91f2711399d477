/*
 * Save state for several level sets, with a current set and stage. A level id packs a set and a
 * stage as set * 1000 + stage. refresh clears every set's flags and unlocks again from the start.
 * Unlocking a level that is already complete runs advanceLevel, so unlocks chain forward.
 * initialize applies a finished game's better score, builds counters from before and after the
 * change, and passes them to the score table. writeTo2 writes entry 1 (indexed sets ending with a
 * marker) and entry 2 (the current set), and readEntry reads these entries back.
 */
package com.nornetor.level;

import com.nornetor.b.core.CopyUtils;
import com.nornetor.engine.level.GameLevel;
import com.nornetor.engine.level.LevelCounters;
import com.nornetor.engine.level.LevelSetData;
import com.nornetor.engine.level.MatrixState;
import com.nornetor.engine.level.ScoreState;
import com.nornetor.engine.level.ScoreTable;
import com.nornetor.log.Log2;
import com.nornetor.b.serial.Persistence;
import com.nornetor.settings.PropertyStore;
import com.nornetor.world.entity.GameWorld;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Stores multiple sets of levels.
 */
public abstract class LevelSetSave extends SaveGame {

    /**
     * The main constructor keeps the array it is given. The copy constructor gives each copy its
     * own array.
     */
    private final LevelSetData[] levelSets;
    private int currentLevel = 0;
    private int currentStage = 0;

    public LevelSetSave(GameWorld owner, PropertyStore options, TextRule[] rules, RuleCallback callback, ScoreReporter src, LevelSetData[] levels) {
        super(owner, options, rules, callback, src);
        this.levelSets = levels;
    }

    public LevelSetSave(LevelSetSave src) {
        super(src);
        this.levelSets = (LevelSetData[]) CopyUtils.copyArray(src.levelSets, new LevelSetData[src.levelSets.length]);
        this.currentLevel = src.currentLevel;
        this.currentStage = src.currentStage;
    }

    public static void assignLevelIds(int world, MatrixState[] levels, int offset, int len) {
        // offset serves as both the array index and the stage number, so levels[i] gets the id of
        // stage i.
        int j = offset + len;
        for (int i = offset; i < j; i++) {
            int lid = toLevelId(world, i);
            levels[i].setTag(lid);
        }
    }

    public static int toLevelId(int world, int level) {
        // For example, world 2 and level 7 give 2007. The level must stay below 1000 for
        // getSetIndex and getLevelIndex to get the two parts back.
        int lid = (world * 1000) + level;
        return lid;
    }

    public static int getSetIndex(int levelId) {
        return levelId / 1000;
    }

    public static int getLevelIndex(int levelId) {
        return levelId % 1000;
    }

    public final int getCurrentLevel() {
        return currentLevel;
    }

    public final int getCurrentStage() {
        return currentStage;
    }

    protected void startLevels() {
        int k;

        // With flag 256, the first stage of every set is unlocked. Otherwise only set 0, stage 0
        // is unlocked.
        if (hasAnyFlag(256)) {
            int j = getLevelSetCount();
            for (k = 0; k < j; k++) {
                unlockLevel(k, 0);
            }
        }
        else {
            unlockLevel(0, 0);
        }

        // If the current set is still locked, set 0 becomes current. setCurrentLevel also resets
        // the stage to 0.
        if (!getLevelSet(getCurrentLevel()).isUnlocked()) {
            setCurrentLevel(0);
        }

    }

    protected void resetAll() {
        int k = getLevelSetCount();
        for (int i = 0; i < k; i++) {
            // Clearing each set's flags removes its unlock state, which startLevels then rebuilds.
            getLevelSet(i).clearFlags();
        }
    }

    public void setLevelProgress(int set, int stage, int progress) {
        levelSets[set].moveLevel(stage, progress);
    }
    @Override
    public void markChanged(SaveGame source) {
        super.markChanged(source);
        LevelSetSave baseSource=(LevelSetSave)source;
        // Only sets that both saves have are merged. Any extra sets on either side are left alone.
        int min = Math.min(levelSets.length, baseSource.levelSets.length);
        int i = 0;
        while (i < min) {
            levelSets[i].mergeFrom(baseSource.levelSets[i]);
            i++;
        }
    }

    protected void advanceLevel(MatrixState level, int set, int stage) {
        // With flag 64, every level id listed on the level is unlocked, and set and stage are
        // overwritten for each id. Otherwise the next stage in the same set is unlocked. At the
        // last stage, with flag 128, stage 0 of the next set is unlocked. For example, with three
        // levels in set 0, finishing stage 2 unlocks set 1, stage 0.
        if (hasAnyFlag(64)) {
            // cross-linked levels unlock the level ids they list
            {
                int k = level.getIdCount();
                for (int i = 0; i < k; i++) {
                    int dest = level.idAt(i);
                    set = getSetIndex(dest);
                    stage = getLevelIndex(dest);
                    unlockLevel(set, stage);
                }
            }
        }
        else if (stage < levelSets[set].getLevelCount() - 1) {
            stage++;
            unlockLevel(set, stage);
        }
        else if (hasAnyFlag(128) && set < levelSets.length - 1) {
            set++;
            stage = 0;
            unlockLevel(set, stage);
        }
    }

    protected void recordProgress(ScoreState caption, int result, LevelCounters score) {
        // Nothing is reported when no ScoreReporter was given.
        ScoreReporter client = getFlagSource();
        if (client != null) {
            String types = caption.getLabel();
            if (types != null) {
                client.reportScore(types, result);
            }

            // The set's extra string, if any, is a second score key, reported with the set's total
            // score.
            String score2 = getLevelSet(getSetIndex(caption.getTag())).getExtra();
            if (score2 != null) {
                client.reportScore(score2, score.scoreTotal);
            }
        }
    }

    public final MatrixState getLevel(int set, int stage) {
        return levelSets[set].getLevel(stage);
    }

    public final LevelSetData getLevelSet(int index) {
        return levelSets[index];
    }

    public final int getLevelSetCount() {
        return levelSets.length;
    }

    /** Counts the completed levels of every set. */
    public final int getLevelsCompleted() {
        int count = 0;
        for (int i = 0; i < levelSets.length; i++) {
            for (int j = 0, n = levelSets[i].getLevelCount(); j < n; j++) {
                if (levelSets[i].getLevel(j).isComplete()) {
                    count++;
                }
            }
        }
        return count;
    }

    public final LevelSetData getCurrentLevelSet() {
        return levelSets[this.currentLevel];
    }

    public final MatrixState getCurrentLevelInfo() {
        return levelSets[currentLevel].getLevel(this.currentStage);
    }

    public MatrixState getDefaultLevelInfo() {
        return getCurrentLevelInfo();
    }

    public final void setCurrentLevel(int currentLevel) {
        // Only a change of set marks the save dirty. The stage is reset to 0 either way.
        if (currentLevel != this.currentLevel) {
            setDirty(true);
        }
        this.currentLevel = currentLevel;
        setCurrentStage(0);
    }

    public final void setCurrentStage(int currentStage) {
        this.currentStage = currentStage;
    }

    protected void unlockLevel(int set, int stage) {
        MatrixState level = getLevel(set, stage);
        // Flag 1 marks a level unlocked. Each level therefore goes through this block once, which
        // stops the chain through advanceLevel from visiting a level twice.
        if (!level.hasAnyFlag(1)) {
            level.addFlags(1);
            level.setFlagged(true);

            if (level.isComplete()) {
                advanceLevel(level, set, stage);
            }
        }
    }

    @Override
    public void refresh() {
        // The base refresh first merges changes from the shared slot, then the unlock state is
        // rebuilt.
        super.refresh();

        resetAll();
        startLevels();
    }

    @Override
    public void readEntry(DataInput in, int tag) throws IOException {
        int next;
        switch (tag) {
            case 1:
                // level sets, terminated by an end marker
                while ((next=in.readInt())!=589505315) {
                    checkLevelSet(next);
                    Persistence.readAll(this.levelSets[next], in);
                }
                break;
            case 2:
                next=in.readInt();
                checkLevelSet(next);
                // The current set is restored without touching the stage, which stays at its
                // existing value.
                this.currentLevel = next;
                break;
            default:
                super.readEntry(in, tag);
        }
    }

    protected final void checkLevelSet(int index) {
        if (index < 0 || index >= levelSets.length) {
            Log2.logMessage("GameManagerLevelSets", "readData", "Illegal level set: " + index);
        }
    }

    @Override
    public void writeTo2(DataOutput out) throws IOException {
        super.writeTo2(out);

        // Each entry starts with Persistence.writeLength and the tag that readEntry switches on,
        // after the base class's entry 0.
        Persistence.writeLength(out, 1);
        for (int i = 0; i < this.levelSets.length; i++) {
            out.writeInt(i);
            Persistence.writeAll(this.levelSets[i], out);
        }
        // This end marker stops the reader's loop, so no set index may equal it.
        out.writeInt(589505315);
        Persistence.writeLength(out, 2);
        out.writeInt(this.currentLevel);
    }

    @Override
    protected GameLevel createGame(int mode) {
        // Mode bit 1 picks the default level instead of the current one.
        final MatrixState level = (mode & 1) != 0 ? getDefaultLevelInfo() : getCurrentLevelInfo();
        // The game object is made by the pool, keyed by the level's tag, which is its level id.
        return (GameLevel) pool.newObjectNoCreate(1501, level.getTag(), this);
    }

    @Override
    public void initialize() {
        GameLevel game = getGame();

        LevelCounters delta = null;
        LevelCounters full = null;

        // The score is only looked at when the game is in state 6.
        if (game.getState() == 6) {
            ScoreState caption = (ScoreState) game.getInfo();

            int r2 = game.getScore();
            // Only a score above the stored one updates it. An equal or lower score leaves delta
            // and full null.
            if (r2 > caption.getScore()) {
                LevelSetData set = getLevelSet(getSetIndex(caption.getTag()));
                delta = new LevelCounters(set.getKey());
                // delta is read before setScore and full after it, so delta holds the old
                // progress and full the new.
                set.accumulate(delta);
                caption.setScore(r2);
                setDirty(true);

                full = new LevelCounters(set.getKey());
                set.accumulate(full);
                recordProgress(caption, r2, full);
            }
        }

        ScoreTable ofr = game.getScoreTable();
        if (ofr != null) {
            // The score table is updated whenever one exists, with null counters when there was no
            // new best score.
            ofr.updateLevel(game, delta, full, getRuleSets(), getCallback());
        }
    }
}
