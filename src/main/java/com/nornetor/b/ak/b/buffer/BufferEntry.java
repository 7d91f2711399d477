/*
 * Event that AbstractBuffer.enqueue fills with an integer in count and a float array in data, then
 * reuses from its pool.
 */
package com.nornetor.b.ak.b.buffer;

import com.nornetor.engine.event.Event;

public class BufferEntry extends Event
{
    public int count;
    public float[] data;

    public BufferEntry() { }
}
