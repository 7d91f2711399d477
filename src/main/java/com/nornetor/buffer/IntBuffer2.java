/*
 * Batches ints for one stream id in a growable array and sends them to an IntChannel in a single
 * write on flush, after which the batch starts over empty; read skips the batch and fetches one
 * value straight from the channel.
 */
package com.nornetor.buffer;

import com.nornetor.array.ArrayUtils;

public class IntBuffer2
{
    private static final int[] readSlot = new int[1];

    private final IntChannel channel;
    private final int streamId;
    private int count;
    private int[] buffer = new int[32];

    public IntBuffer2(IntChannel channel, int streamId)
    {
        this.channel = channel;
        this.streamId = streamId;
    }

    public final int read()
    {
        this.channel.read(streamId, readSlot, 0, 1);
        return readSlot[0];
    }

    public void put(int value)
    {
        synchronized(this)
        {
            if(count == buffer.length)
            {
                // Doubling keeps appends cheap: the starting 32 slots grow to 64, then 128, and
                // the array is never shrunk by flush.
                buffer = ArrayUtils.copyInto(buffer, new int[buffer.length * 2]);
            }

            buffer[count++] = value;
        }
    }

    public void flush()
    {
        synchronized(this)
        {
            channel.write(streamId, buffer, 0, count);
            count = 0;
        }
    }

    public void flushIfPending()
    {
        if(count > 0)
        {
            flush();
        }
    }
}
