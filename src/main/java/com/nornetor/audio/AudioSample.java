/*
 * Pooled, reference-counted sample registered as type 1002 with flag 16; its priority is the value
 * PooledAudioStream.getPosition reports for a slotted voice.
 */
package com.nornetor.audio;

import com.nornetor.pool.PoolItemCounted;

public abstract class AudioSample extends PoolItemCounted
{
	private int sampleId = -1;
	private int group = -1;
	private int priority = 0;

	protected AudioSample(AudioEngine cachedLoader)
	{
            super(cachedLoader, 1002);
            addFlags(16);
        }

    public final void setPriority(int priority)
	{
		this.priority = priority;
	}

    public final int getPriority()
	{
		return priority;
	}
}
