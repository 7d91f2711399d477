/*
 * Sequential network that turns the current screen index into a key on step 1211. A null key
 * clears the pending request. An allowed key becomes a pending LabelRequest that createPlacement
 * hands out once. Any other key is activated at once. Keys map to Entry records, and activate
 * calls onKeyChanged only the first time a key becomes active. Stopping activates the default key,
 * if there is one.
 */
package com.nornetor.b.a.requests;

import com.nornetor.ads.AdPlacement;
import com.nornetor.ads.AdSlot;
import com.nornetor.ads.SequentialNetwork;
import com.nornetor.app.screen.AppScreen;

import java.util.Hashtable;

public abstract class TokenHandler extends SequentialNetwork
{
    private boolean flagged;
    private String defaultKey;
    /**
     * Keys to Entry records. Hashtable rejects null keys, and the callers shown pass only keys
     * already checked as non-null.
     */
    private Hashtable entries = new Hashtable();
    private LabelRequest pendingRequest;

    /**
     * Constructor for subclasses.
     *
     * @param manager the associated factory.
     */
    public TokenHandler(final CustomFactory manager)
    {
        super(manager);

        addFlags(64);
        // resolveKey runs during the super chain, before subclass constructor bodies, so subclass
        // fields are still unset when it is called.
        this.defaultKey = resolveKey(-1);
    }

    @Override
    public void onStep(final AppScreen model, final int entry)
    {
        super.onStep(model, entry);

        if (entry == 1211)
        {
            final String key = resolveKeyName(model.getCurrentIndex());

            if (key == null)
            {
                // A null key drops any earlier pending request.
                pendingRequest = null;
                setState(0);
            }
            else if (isAllowed(key))
            {
                pendingRequest = new LabelRequest(this, 1211, KIND_SEQUENTIAL, 1250, 0, key);
                // State 2 stays until createPlacement takes the request.
                setState(2);
            }
            else
            {
                activate(key);
                setState(0);
            }
        }
        else
        {
            setState(0);
        }
    }

    @Override
    public boolean isReady()
    {
        return flagged;
    }

    public void setFlagged(boolean entry) {
        this.flagged = entry;
    }

    public final Entry getEntry(final String key)
    {
        Entry result = (Entry) this.entries.get(key);

        if (result == null)
        {
            result = new Entry(key);
            this.entries.put(key, result);
        }
        return result;
    }

    public final void activate(final String t0)
    {
        final Entry entry0 = getEntry(t0);

        if (!entry0.isActive())
        {
            entry0.setActive(true);
            onKeyChanged(t0);
        }
    }

    protected final String getDefaultKey()
    {
        return this.defaultKey;
    }

    protected final String resolveKeyName(final int entry)
    {
        String result = resolveKey(entry);

        // A resolved key is replaced by the default one when that exists
        if (result != null && this.defaultKey != null)
        {
            result = this.defaultKey;
        }
        return result;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        final String key0 = getDefaultKey();

        if (key0 != null)
        {
            activate(key0);
        }
    }

    @Override
    protected boolean registerSlot(final AppScreen model, final int kind, final AdSlot slot)
    {
        final boolean result;

        if (super.registerSlot(model, kind, slot))
        {
            // The cast requires slots made by CustomFactory for kind 1250.
            onRequest((ClearingFilter) slot);
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }

    @Override
    protected AdPlacement createPlacement(final int kind)
    {
        final LabelRequest result;

        if (kind == 1211 && this.pendingRequest != null)
        {
            result = this.pendingRequest;

            // The request is handed out only once; later calls return null until the next step
            // sets a new one.
            this.pendingRequest = null;
            setState(0);
        }
        else
        {
            result = null;
        }
        return result;
    }

    protected abstract boolean isAllowed(final String key);

    protected abstract String resolveKey(final int state);

    protected abstract void onRequest(final ClearingFilter child);

    protected abstract void onKeyChanged(final String key);


}
