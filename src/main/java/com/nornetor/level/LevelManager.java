/*
 * Names, finds, caches and reorders level scenes in the resource bank under resource type 17, and
 * keeps the per-world LevelSetData and the current GameLevel actor. The constructor builds a
 * header-only loading option and, when the type-17 loader is a SceneLoader, gives it the event
 * queue. findLevel tries a packed name and then a "Level/" path name. prepareLevels loads or
 * creates each level in a range, stores it under its packed name, and then asks the bank to rotate
 * that range. Level sets are built on the first apply call through the abstract createLevels.
 */
package com.nornetor.level;

import com.nornetor.array.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.b.core.CopyUtils;
import com.nornetor.b.core.Disposer;
import com.nornetor.engine.level.GameLevel;
import com.nornetor.engine.level.LevelSetData;
import com.nornetor.engine.level.loader.SceneCache;
import com.nornetor.engine.level.loader.SceneLoader;
import com.nornetor.b.support.SamplerState;
import com.nornetor.b.records.PairList;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.BaseRenderContext;
import com.nornetor.render.anim.SceneHost;
import com.nornetor.b.o.text.FontFactory;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceLoader;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.settings.PropertyStore;
import com.nornetor.tags.NameLookup;
import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.EntityConsumer;

public abstract class LevelManager extends BaseRenderContext implements EntityConsumer {

    private LevelSetData[] levels;
    private GameLevel game;
    /**
     * Added to both the set and the level number, so zero-based indices give one-based names.
     */
    private int levelOffset = 1;
    private final NameLookup store;
    private final PropertyStore options;

    /** Creates a new instance of LevelManager */
    public LevelManager(ResourceBank rb, SceneHost host, AudioMixer mixer, int controls, FontFactory font, NameLookup store, SamplerState env, Animator anim) {
        super(rb, host, mixer, controls, font, env, anim);
        this.store = store;
        // These options go to the bank only when loadNamed is called with true, which asks for
        // header-only loading.
        this.options = new PropertyStore(1);
        options.putBoolean("LOAD_HEADER_ONLY", true);
        // Only a type-17 loader that is a SceneLoader gets the layer; otherwise nothing is set.
        SceneLoader right = getLevelHandler();

        if (right != null) {
            right.setLayer(getEventQueue());
        }
    }

    protected final NameLookup getStore() {
        return store;
    }

    /** Builds a level resource name; packed names get the "dpsf" extension, others a "Level/" path. */
    private String buildLevelName(int start, int draw, boolean sound) {
        // For example, set 0 and level 4 give "Level_1_05". The level part is always two
        // characters, so it reads as decimal only while draw stays in 0..99.
        start += levelOffset;
        draw += levelOffset;
        String prefix = "Level_" + start + "_";
        char tens = (char) ((draw / 10) + ((int) '0'));
        char ones = (char) ((draw % 10) + ((int) '0'));
        String base = prefix + tens + ones;
        return sound ? UriUtils.withExtension("dpsf", base, null) : "Level/" + base;
    }

    /**
     * Returns null when no SceneLoader is registered for type 17. prepareLevels calls this with
     * type 0 and all nulls to create a missing level.
     */
    public SceneCache loadLevel(int type, int[] flags, ObjectArray dh, PropertyStore options) {
        SceneCache ret;
        SceneLoader ml = getLevelHandler();
        if (ml != null) {
            ret = ml.createSprite(type, flags, dh, options);
        } else {
            ret = null;
        }

        return ret;
    }

    protected SceneCache loadNamed(String map, boolean flags) {
        return (SceneCache) getFactory().getResourceWith(map, 17, flags ? options : null);
    }

    protected void prepareLevels(int world, int offset, int len) {
        // offset and len are the two ends of an inclusive range in either order. For example,
        // offset 5 and len 2 give min 2, max 5 and four names.
        int min = Math.min(offset, len);
        int max = Math.max(offset, len);
        SceneCache l;
        String[] anims = new String[max - min + 1];

        for (int i = min; i <= max; i++) {
            int lid = LevelSetSave.toLevelId(world, i);
            // A false flag loads without the header-only option.
            l = findLevel(lid, false);
            if (l == null) {
                l = loadLevel(0, null, null, null);
            }
            String map = buildLevelName(world, i, true);
            storeLevel(map, l);
            anims[i - min] = map;
        }
        // Positions are relative to min, so in the 5 and 2 example the bank receives 3 and 0.
        getFactory().rotateRange(anims, 17, offset - min, len - min);
    }

    @Override
    public void apply(ResourceBank rb, PairList rl) {
        super.apply(rb, rl);
        // The sets are created only once, on the first apply.
        if (levels == null) {
            initLevels();
        }
    }

    @Override
    public void accept(ActorEntity actor) {
        // actor must be a GameLevel or the cast throws.
        game = (GameLevel) actor;
    }

    public void storeLevel(String map, SceneCache l) {
        ResourceBank rb = getFactory();
        // Gets the bank slot for this name and type 17, then stores the scene in it.
        int index = rb.acquire(map, 17, 2);
        rb.setValueAt(index, l, 10);
    }

    public final String levelNameFor(int lid, boolean packed) {
        // The id is split into its set (lid / 1000) and its level (lid % 1000).
        return buildLevelName(LevelSetSave.getSetIndex(lid), LevelSetSave.getLevelIndex(lid), packed);
    }

    public SceneCache findLevel(int lid, boolean flags) {
        String map = levelNameFor(lid, true);
        SceneCache ret = loadNamed(map, flags);
        // Falls back to the "Level/" path name when the packed name gives nothing.
        if (ret == null) {
            map = levelNameFor(lid, false);
            ret = loadNamed(map, flags);
        }
        return ret;
    }

    public void updateLevelRange(int world, int offset, int len) {
        prepareLevels(world, offset, len);
        // levels must already exist, which needs apply to have run, and world must index into it.
        levels[world].moveLevel(offset, len);
    }

    protected final ResourceLoader getLevelSource() {
        ResourceBank rb = getFactory();
        return rb.getLoaderForType(17, true);
    }

    protected final SceneLoader getLevelHandler() {
        ResourceLoader msl = getLevelSource();
        return (msl instanceof SceneLoader) ? (SceneLoader) msl : null;
    }

    protected abstract LevelSetData[] createLevels();

    public final GameLevel getGame() {
        return game;
    }

    protected void initLevels() {
        if (levels != null) {
            // Existing sets are disposed before being replaced, so initLevels can be called again
            // to rebuild them.
            Disposer.disposeObjects(levels, true);
        }
        levels = createLevels();
    }

    public LevelSetData[] getLevels() {
        // Returns a new array each call, so changing the returned array leaves the stored one
        // unchanged. Like updateLevelRange, it needs the sets to exist.
        return (LevelSetData[]) CopyUtils.copyArray(levels, new LevelSetData[levels.length]);
    }
}
