/*
 * A loader that forwards each entry to another loader chosen from the entry's effective slot, and
 * registers itself as the entry's callback so that results pass back through onEvent. Flag 1 on
 * this object enables loading and flag 2 enables storing; without them the entry is answered at
 * once with null or FALSE. Subclasses override transformLoaded to change values coming in and
 * transformValue to change values going out.
 */
package com.nornetor.b.resource;

import com.nornetor.flags.FlagHolder;

import java.io.IOException;

/**
 * Passes entries on to the loader for their type, transforming values on the way.
 *
 */
public abstract class TypedLoader extends FlagHolder implements EntryCallback,ResourceLoader
{
    protected final ResourceBank bank;
    protected final String[]     names;

    public TypedLoader(ResourceBank bank, String fileNames[], int initialFlags)
    {
        this.bank      = bank;
        this.names     = fileNames;
        addFlags(initialFlags);
    }

    protected Object transformValue(int resourceType, Object value)
    {
        return value;
    }

    /**
     * The value loaded by the inner loader may still need to be massaged.
     */
    protected Object transformLoaded(Object value, ResourceEntry entry)
    {
        return value;
    }

    @Override
    public void load(ResourceEntry entry)
            throws IOException
    {
        if (hasAnyFlag(1))
        {
            // isValidType yields only 1 or 0, so the inner loader is the one for type 1 or type 0;
            // an entry in slot 7 maps to 1 and one in slot 2 maps to 0.
            int resourceType = ResourceUtil.isValidType(entry.getEffectiveSlot());
            ResourceLoader loader = bank.getLoader(resourceType);
            // The callback and mapped type are set before the inner load, so even an answer given
            // during load reaches onEvent.
            entry.setCallback(resourceType, this);
            loader.load(entry);
        }
        else
            entry.dispatch(0, (Object) null);
    }

    @Override
    public void onEvent(ResourceEntry entry, int op, Object value)
    {
        switch (op)
        {
            case 0:
                {
                    // The entry clears its callback while onEvent runs, so this dispatch reaches
                    // the entry's own handling, which stores the value or, for null, marks failure
                    // with flag 16.
                    if (value != null)
                        value = transformLoaded(value, entry);

                    entry.dispatch(0, value);
                }
                break;

            case 2:
                entry.dispatch(2, value);
                break;
        }
    }

    @Override
    public void loadWith(ResourceEntry entry, Object value)
            throws IOException
    {
        if (hasAnyFlag(2))
        {
            int slot = entry.getEffectiveSlot();
            int resourceType = ResourceUtil.isValidType(slot);
            ResourceLoader loader = bank.getLoader(resourceType);
            // transformValue gets the raw effective slot, not the mapped type.
            value = transformValue(slot, value);
            entry.setCallback(resourceType, this);
            loader.loadWith(entry, value);
        }
        else
        {
            entry.dispatch(2, Boolean.FALSE);
        }
    }

    public final String[] namesFor(int rc)
    {
        return names;
    }

    @Override
    public String getPath(int rc)
    {
        String names[] = namesFor(rc);

        // The first configured name serves as the path for every type.
        return names != null ? names[0] : null;
    }
}
