/*
 * Base for a pooled stream node of type 1001 that plays voices and tracks three flags: active,
 * paused and fading. The index picks which mixer volume applies; getVolume reads that entry
 * through the engine, so the engine must already hold the mixer. Subclasses implement loading and
 * playback and record a state value through setState. onDestroy calls reset so that a subclass can
 * stop its voices.
 */
package com.nornetor.audio;

import com.nornetor.pool.BaseNode;
import com.nornetor.b.resource.ResourceBank;

public abstract class AudioStream extends BaseNode
{
    public abstract int startPlayback(int p0, float p1, float p2, int p3);

    public abstract int startPlaybackExclusive(int p0, float volume, float pan, int state, boolean looping);

    public abstract int loadSound(String key);

    protected void applyVolume(float volume)
    {
    }

    public void setFading(boolean fading)
    {
        this.fading = fading;
    }

    public abstract void stopHandle(int p0);

    public abstract int getPosition(int p0);

    private boolean active;
    private boolean paused;
    private boolean fading;
    private int index;
    private int state;

    protected AudioStream(AudioEngine engine, int flags, ResourceBank resourceBank, int priority)
    {
        super(engine, 1001, flags);

        // Index 0 by default, so the stream follows mixer volume 0 until setIndex changes it.
        index = 0;
    }

    public void activate()
    {
        active = true;
    }

    protected void setState(int state)
    {
        this.state = state;
    }

    /**
     * Non-looping play at full volume, centred pan and priority 2.
     */
    public final int startPlaybackOnce(int handle)
    {
        return startPlaybackExclusive(handle, 1.0F, 0.0F, 2, false);
    }

    public void deactivate()
    {
        active = false;
    }

    public final int startPlaybackDefault(int i)
    {
        return startPlayback(i, 1.0F, 0.0F, 2);
    }

    public void reset()
    {
    }

    protected final AudioEngine getEngine()
    {
        return (AudioEngine) pool;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public final int getState()
    {
        return state;
    }

    protected void resume()
    {
        paused = false;
    }

    public final boolean isPaused()
    {
        return paused;
    }

    public void pause()
    {
        paused = true;
    }

    public final boolean isActive()
    {
        return active;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        reset();
    }

    public final boolean isFading()
    {
        return fading;
    }

    /**
     * Throws if index is outside 0..1, the length of the mixer's volume array.
     */
    protected final float getVolume()
    {
        return getEngine().mixer.volumes[index];
    }

    public final int getIndex()
    {
        return index;
    }
}
