/*
 * Base for one saved game. It holds the difficulty, options, text rules and an optional score
 * reporter, and it reads and writes itself as tagged Persistence entries. loadSlot and saveSlot
 * move it to and from named bank resources. A shared type-18 slot lets separate SaveGame objects
 * see each other's changes through a change counter: saveSlot publishes this object, and
 * syncFromSlot compares counts and merges through markChanged. attachGame creates a GameLevel
 * through createGame, subclasses apply its result in initialize, and onDestroy releases it.
 */
package com.nornetor.level;

import com.nornetor.b.cloud.CloudIds;
import com.nornetor.b.core.Matchable;
import com.nornetor.log.Log2;
import com.nornetor.pool.BaseNode;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceUtil;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.b.serial.Persistable;
import com.nornetor.b.serial.Persistence;
import com.nornetor.b.serial.Streamable;
import com.nornetor.engine.level.GameLevel;
import com.nornetor.session.AppSession;
import com.nornetor.settings.PropertyStore;
import com.nornetor.world.entity.GameWorld;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Handles management of a specific instance of a game and user state.
 */
public abstract class SaveGame extends BaseNode implements Persistable, Streamable, Matchable {

    /**
     * Passed as the prefix argument to every ResourceUtil read and write call.
     */
    private static final String savePrefix = null;
    
    private final PropertyStore options;
    private final TextRule[] ruleSets;
    private final RuleCallback callback;
    private final ScoreReporter flagSource;
    private int difficulty;

    private AppSession listener;
    private GameLevel game;
    private boolean dirty;
    /**
     * Raised by every markChanged call. Other saves compare it with their lastChangeCount to find
     * unseen changes.
     */
    private int changeCount;
    
    /**
     * -1 means no shared slot. Only loadSlot sets it, and only when needsSlot is true.
     */
    private int slotIndex=-1;
    /**
     * Starts at -1, so the first sync differs from any stored count.
     */
    private int lastChangeCount=-1;

    /**
     * Creates a new instance of SaveGame.
     *
     * @param owner The parent world.
     * @param options The options for this save.
     * @param rules The text rules.
     * @param callback The text rule callback.
     * @param src The score reporter, or null.
     */
    public SaveGame(GameWorld owner, PropertyStore options, TextRule[] rules, RuleCallback callback, ScoreReporter src) {
        super(owner, 1500, -2);
        difficulty=0;
        this.options = options;

        this.ruleSets = rules;
        this.callback = callback;
        this.flagSource=src;
        if (this.flagSource!=null) {
            // Flag 16 records that a reporter was given, and needsSlot checks it.
            addFlags(16);
        }
    }

    public SaveGame(SaveGame src) {
        super(src);

        this.options=src.options;
        this.ruleSets=src.ruleSets;
        this.callback=src.callback;
        this.flagSource=src.flagSource;

        this.difficulty=src.difficulty;
        this.listener=src.listener;
        // A copy starts with no attached game. changeCount, slotIndex and lastChangeCount are not
        // copied, so they keep their starting values.
        this.game=null;
        this.dirty=src.dirty;
    }

    /**
     * For example, slot "2" and difficulty 1 give "saved_game_2_1" with the dpsf extension, and a
     * null slot with -1 gives "saved_game".
     */
    private static String buildSaveName(String slot,int diff) {
        String game="saved_game";
        if (slot!=null) {
            game+="_"+slot;
        }
        if (diff!=-1) {
            game+="_"+diff;
        }
        return UriUtils.withExtension("dpsf", game, null);
    }

    public void setListener(AppSession listener) {
        this.listener = listener;
    }
    
    public void markChanged(SaveGame source) {
        changeCount++;
    }
    
    @Override
    public void readFrom(DataInput in) throws IOException {
        Persistence.readAll(this,in);
    }
    @Override
    public void readEntry(DataInput in,int tag) throws IOException {
        switch (tag) {
            case 0:
                int next=in.readInt();
                // An out-of-range difficulty is logged and the old one kept. getMaxDifficulty
                // returns 0 here, so only 0 is accepted unless a subclass overrides it.
                if (next>=0 && next<=getMaxDifficulty()) {
                    difficulty=next;
                }
                else {
                    Log2.logMessage("GameManager","readData","Invalid difficulty: "+next);
                }
                break;
        }
    }
    
    @Override
    public void writeTo(DataOutput out) throws IOException {
        Persistence.writeAll(this,out);
    }

    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean matches(Matchable m) {
        boolean ret;
        // Matching another SaveGame also counts as a change, because markChanged runs.
        if (m instanceof SaveGame) {
            markChanged((SaveGame)m);
            ret=true;
        }
        else ret=false;
        return ret;
    }
    
    public final boolean loadSlot(String slot) {
        ResourceBank rb=pool.getFactory();
        boolean ret=ResourceUtil.readFromBank(this,rb,buildSaveName(slot,difficulty),12,0,savePrefix);
        // When the slot's file can't be read and the slot is "0", the unsuffixed name is tried.
        // slot must not be null when the first read fails.
        if (!ret && slot.equals("0")) {
            ret=ResourceUtil.readFromBank(this,rb,buildSaveName(null,-1),12,0,savePrefix);
        }
        // The shared slot is set up whether or not a save was read.
        if (needsSlot()) {
            String saveId=CloudIds.getCloudId(slot);
            slotIndex=rb.acquire(saveId,18,65);
        }
        
        return ret;
    }
    
    public final boolean restoreBytes(byte[] bytes) {
        return ResourceUtil.readRecord(this,0,savePrefix,bytes);
    }

    protected void setDifficulty(int diff) {
        this.difficulty = diff;
    }
    
    @Override
    public void writeTo2(DataOutput out) throws IOException {
        // Entry 0 holds the difficulty, and subclasses write theirs after calling this.
        Persistence.writeLength(out,0);
        out.writeInt(difficulty);
    }

    public final boolean saveSlot(String slot) {
        ResourceBank rb=pool.getFactory();
        boolean ret=ResourceUtil.writeToBank(this,rb,buildSaveName(slot,difficulty),12,0,savePrefix);
        if (this.slotIndex!=-1) {
            SaveGame sg=(SaveGame)rb.valueAt(slotIndex);
            // An empty shared slot gets copy(), and an occupied one gets this object itself.
            if (sg==null) {
                rb.setValueAt(this.slotIndex,copy(),2);
            }
            else {
                rb.setValueAt(this.slotIndex,this,2);
                // The seen count is only updated after the first sync has recorded one.
                if (this.lastChangeCount>=0) {
                    this.lastChangeCount=sg.getChangeCount();
                }
            }
        }

        // The dirty mark is cleared only when the write succeeded.
        if (ret) setDirty(false);

        return ret;
    }

    public void attachGame(int mode) {
        game=createGame(mode);

        // Mode bit 1 gives the game flag 67108864. LevelSetSave also uses this bit to pick the
        // default level.
        if ((mode & 1) != 0) {
            game.addFlags(67108864);
        }
        if (listener != null) {
            game.setSession(listener);
        }
    }

    /**
     * The pool is cast to GameWorld, the owner passed to the constructor.
     */
    public final GameWorld getOwner() { return (GameWorld) pool; }
    
    protected GameLevel createGame(int flags) {
        return (GameLevel) pool.newObjectOfType(1501, this);
    }

    /** Returns the text rules passed to the constructor.
     *
     *  @return The rules assigned in the constructor, or null.
     */
    protected final TextRule[] getRuleSets() { return ruleSets; }
    public final PropertyStore getOptions() { return options; }
    protected final RuleCallback getCallback() {return callback; }
    protected final ScoreReporter getFlagSource() { return flagSource; }
    
    /** Picks up changes made to the shared save slot.
     */
    public void refresh() {
        syncFromSlot();
    }
    
    public final int getDifficulty() {
        return difficulty;
    }
    
    /** {@inheritDoc}
     *
     * Releases the current game, if any.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any attached game is disposed with the save, so getGame() returns null afterwards.
        if (game!=null) {
            // releaseGame needs a game to dispose, so it is only called when one is attached.
            releaseGame();
        }
    }

    public int getMaxDifficulty() {
        return 0;
    }
    
    public final byte[] readBytes() {
        return ResourceUtil.writeRecord(this,0,savePrefix);
    }
    protected void syncFromSlot() {
        if (slotIndex!=-1) {
            try {
                ResourceBank rb=pool.getFactory();
                SaveGame sg=(SaveGame)rb.valueAt(slotIndex);
                if (sg!=null) {
                    int cc=sg.getChangeCount();
                    // When the counts differ, this save merges the slot's changes, remembers the
                    // count and marks itself dirty.
                    if (lastChangeCount!=cc) {
                        markChanged(sg);
                        lastChangeCount=cc;
                        setDirty(true);
                    }
                }
            }
            catch(Exception e) {}
        }
    }
    
    protected boolean needsSlot() {
        // The reporter is cast to LevelScreen, so this needs flag 16, a reporter, and that
        // reporter to be a LevelScreen.
        return hasAnyFlag(16) && flagSource!=null && ((LevelScreen) flagSource).isActive();
    }
    
    public int getSlotCount() { return 0; }
    
    public void releaseGame() {
        // A game must be attached, since it is disposed without a null check.
        game.dispose();
        game=null;
    }
    
    /**
     * Applies the result of the current game to the saved state.
     */
    public abstract void initialize();

    public final GameLevel getGame() { return game; }
    
    public final boolean isDirty() { return dirty; }
    public final int getChangeCount() { return this.changeCount; }
    
}
