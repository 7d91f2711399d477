/*
 * Pushes float-array payloads to an InputManager through a ring of 8 pooled BufferEntry objects.
 * It also keeps reference counters whose changes to and from zero call the overridable
 * onCounterChange hook. enqueue advances writeIndex only after the owner accepts the entry, so a
 * rejected entry leaves the next enqueue on the same slot. flushAll and flushPending re-fire the
 * hook for counters still above zero. The owner must be set while enqueue runs, and dispose clears
 * it.
 */
package com.nornetor.b.ak.b.buffer;

import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Resettable;
import com.nornetor.engine.ui.input.InputManager;

abstract public class AbstractBuffer implements Disposable, Resettable
{
    private int writeIndex;
    private BufferEntry[] pool =
        new BufferEntry[8];

    protected final int[] counters =
        new int[1];

    private InputManager owner;

    public AbstractBuffer(InputManager owner)
    {
        this.owner = owner;

        for (int i = 0; i < pool.length; i++)
        {
            pool[i] = new BufferEntry();
        }
    }

    private void flush(boolean immediate)
    {
        for (int i = 0; i < 1; i++)
        {
            if (counters[i] > 0)
            { onCounterChange(i, immediate); }
        }
    }

    public void flushAll()
    { flush(true); }

    protected void onCounterChange(int controllerId, boolean immediate)
    { }

    protected final void enqueue(int type, float[] data)
    {
        BufferEntry entry =
            pool[writeIndex];

        // A pooled entry is only reused once its previous event was released;
        // otherwise the new data is dropped
        if (entry.free)
        {
            entry.type = 8192;
            entry.count = type;
            int len = data.length;

            // The data array only ever grows, so it can be longer than the latest payload, and
            // slots past len keep earlier values.
            if (entry.data == null || entry.data.length < len)
            { entry.data = new float[len]; }

            System.arraycopy(data, 0, entry.data, 0, len);

            if (owner.enqueue(entry))
            {
                writeIndex++;
                if (writeIndex == pool.length)
                { writeIndex = 0; }
            }
        }
    }

    @Override
    public void setMode(int controllerId) {}

    public final void adjustCounter(int presetIndex, boolean increment)
    {
        if (increment)
        {
            // The post-increment fires the hook with immediate true only on a change from 0 to 1;
            // the pre-decrement below fires it with false only on a change from 1 to 0.
            if (counters[presetIndex]++ == 0)
            { onCounterChange(presetIndex, true); }
        }
        else
        {
            if (--counters[presetIndex] == 0)
            { onCounterChange(presetIndex, false); }
        }
    }

    public void flushPending()
    { flush(false); }

    @Override
    public void dispose()
    { owner = null; }
}
