/*
 * One playable instance of a sample, holding its gains, loop flag, mixer channel and a state code.
 * It retains the sample when constructed and releases it in onDestroy, so each voice holds one
 * reference for its whole life.
 */
package com.nornetor.audio;

import com.nornetor.pool.BaseNode;

public abstract class AudioVoice extends BaseNode
{

    protected boolean looping;
    float volume;
    float pan;

    private int channel = 0;
    // 0 new, 1 reset, 2 playing, 3 paused, 4 stopped
    protected int state = 0;
    protected AudioSample sound;

    public AudioVoice(AudioEngine engine, int flags, AudioSample sound)
    {
        super(engine, 1000, flags);
        
        this.sound = sound;
        sound.retain();
    }

    public void setGains(float volume, float pan)
    {
        this.volume = volume;
        this.pan = pan;
    }

    public void start(boolean looping)
    {
        this.looping = looping;
        setState(2);
    }

    protected final void setState(int i)
    {
        state = i;
    }

    public void pause()
    {
        setState(3);
    }

    public void setChannel(int channel)
    {
        this.channel = channel;
    }

    public void resume()
    {
        setState(2);
    }

    public void stop()
    {
        setState(4);
    }

    protected final AudioSample getSound()
    {
        return sound;
    }

    public int getState()
    {
        return state;
    }

    /**
     * Sets state 1; PooledAudioStream.pause applies this only to voices still in state 0.
     */
    public void reset()
    {
        state = 1;
    }

    protected final float getChannelVolume()
    {
        return ((AudioEngine) pool).mixer.volumes[channel];
    }

    /**
     * Sends the stored volume and pan through setGains again, which a subclass can override to
     * apply them.
     */
    final void applyGains()
    {
        setGains(volume, pan);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        sound.release();
        sound = null;
    }
}
