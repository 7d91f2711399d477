/*
 * Picks which ad placement a screen shows and also works as a resource loader. In selectPlacement,
 * reset clears the queued index list, then the subclass's chooseKind picks a kind and can queue
 * indices through removeNode. Banner, interstitial and rewarded kinds turn those queued indices
 * into a PlacementGroup of the placements registered through load(AdPlacement). Any other kind is
 * looked up directly among those registered placements. Resource entries go to the factory's
 * loader for their type, with this handler registered as the entry's callback beforehand.
 */
package com.nornetor.b.a.nodes;

import com.nornetor.ads.AdNetwork;
import com.nornetor.ads.AdPlacement;
import com.nornetor.ads.PlacementGroup;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.array.IntArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.job.Job;
import com.nornetor.job.JobManager;
import com.nornetor.math.MathUtils;
import com.nornetor.b.resource.EntryCallback;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.b.resource.ResourceLoader;
import com.nornetor.b.resource.ResourceUtil;
import com.nornetor.tags.NameLookup;
import com.nornetor.tags.TagUtil;

import java.io.IOException;

public abstract class BaseHandler extends AdNetwork implements EntryCallback, ResourceLoader {
    protected final JobManager provider;
    protected NameLookup resourceCache;
    final int priority;
    /**
     * Placements registered through load(AdPlacement), searched by tag in getNode.
     */
    private ObjectArray spriteCache = new ObjectArray(8, 8);
    /**
     * Indices queued for the next group; cleared at the start of every selectPlacement call.
     */
    private IntArray tileCache = new IntArray(8, 8);

    public BaseHandler(final CoreFactory factory, final JobManager provider, final int priority) {
        super(factory);

        this.provider = provider;
        this.priority = priority;
    }

    @Override
    public boolean supportsType(int mode) {
        return mode == 4;
    }

    public String[] getNames(int mode) {
        // Only mode 4 yields names, the shared ListBase table; every other mode gives null, which
        // getPath passes on.
        return supportsType(mode) ? ListBase.strings : null;
    }

    @Override
    public String getPath(int index) {
        final String[] names = getNames(index);

        return names != null ? names[0] : null;
    }

    protected void reset() {
        this.tileCache.clear();
    }

    protected abstract int chooseKind(AppScreen model, int entry);

    @Override
    protected final AdPlacement selectPlacement(final AppScreen model, final int kind, final int[] props) {
        final AdPlacement result;
        int hiding = 3;

        // Clearing first means a group holds only indices queued during this call's chooseKind.
        reset();

        final int i = chooseKind(model, kind);

        if (i != -1) {
            if (i == KIND_BANNER) {
                result = buildChildren(i, this.tileCache);
                // Banners get hiding 1 unless randomInt(4) returns 0, in which case they keep 3.
                if (MathUtils.randomInt(4) != 0) {
                    hiding = 1;
                }
            } else if (i == KIND_INTERSTITIAL) {
                result = buildChildren(i, this.tileCache);
            } else if (i == KIND_REWARDED) {
                result = buildChildren(i, this.tileCache);
            } else {
                // Kinds outside the three group kinds get a single registered placement and hiding
                // 4.
                hiding = 4;
                result = getNode(i);
            }
        } else {
            hiding = 0;
            result = null;
        }
        // props is written only when a placement comes back. A -1 kind, an empty queue or a failed
        // lookup all leave props[0] untouched, so the 0 set above is never stored.
        if (result != null) {
            props[0] = hiding;
        }
        return result;
    }

    protected void load(final AdPlacement placement) {
        this.spriteCache.add(placement);
    }

    public AdPlacement getNode(final int index) {
        return (AdPlacement) TagUtil.findTagInList(this.spriteCache, index);
    }

    protected void removeNode(final int index) {
        // Only indices with a registered placement are queued, so buildChildren never looks up an
        // index that had no match when it was queued.
        if (getNode(index) != null) {
            this.tileCache.add(index);
        }
    }

    @Override
    public void load(ResourceEntry r0) throws IOException {
        final int int0 = ResourceUtil.isValidType(r0.getEffectiveSlot());
        final ResourceLoader loader = getManager().getFactory().getLoader(int0);

        // The callback is set before delegating so that onEvent and loadWith receive this entry's
        // results.
        r0.setCallback(int0, this);
        loader.load(r0);
    }

    @Override
    public void onEvent(final ResourceEntry entry, int int0, Object holder) {
        // Only event 0 is forwarded, with its holder; other event codes are dropped.
        if (int0 == 0) {
            entry.dispatch(0, holder);
        }
    }

    @Override
    public void loadWith(final ResourceEntry entry, Object state) {
        entry.dispatch(2, Boolean.FALSE);
    }

    @Override
    public void attach(final ResourceBank bank) {
        super.attach(bank);

        // The context is fetched only while the cache is null, so onReady runs on the first attach
        // that gets a non-null context.
        if (this.resourceCache == null) {
            this.resourceCache = ((CoreFactory) getManager()).getModel().getContext();
            onReady();
        }
    }

    protected void onReady() {
    }

    /**
     * Returns false when there is no job provider or it has no job for key. Otherwise it registers
     * an ItemRequest carrying the job, with index as its second argument.
     */
    protected boolean loadItem(final int index, final String key) {
        boolean result = false;

        if (this.provider != null) {
            final Job entry = this.provider.findJob(key);

            if (entry != null) {
                load(new ItemRequest(this, index, entry));
                result = true;
            }
        }
        return result;
    }

    private PlacementGroup buildChildren(int entry1, final IntArray map1) {
        PlacementGroup result;
        final int size0 = map1.getSize();

        if (size0 != 0) {
            final AdPlacement[] children0 = new AdPlacement[size0];

            for (int i = 0; i < size0; ++i) {
                children0[i] = getNode(map1.get(i));
            }
            // Kind 1254 is the code CoreFactory.createObject turns into a GroupNode. The flag is 1
            // only for rewarded groups.
            result = new PlacementGroup(this, 1210, entry1, 1254, entry1 == KIND_REWARDED ? 1 : 0, children0);
        } else {
            result = null;
        }
        return result;
    }

}
