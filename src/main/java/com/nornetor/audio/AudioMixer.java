/*
 * Holds two stream slots, a volume per index and the settings store that gates audio support.
 * Streams enter through setStream, which disposes any stream it replaces and keeps playingCount
 * equal to the number of filled slots. The bulk methods walk both slots to pause, activate, fade
 * or deactivate them. The constructor links itself to the engine and fills volumes with 1.0 before
 * it calls configure, so the engine can read settings on the first stream request.
 */
package com.nornetor.audio;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Resettable;
import com.nornetor.settings.PropertyStore;

public class AudioMixer implements Disposable, Resettable
{
    private int playingCount;
    protected final PropertyStore settings;
    /**
     * Indexed by AudioStream.getIndex and by the AudioVoice channel. Its length is 2, so the valid
     * indices are 0 and 1.
     */
    protected float[] volumes;

    private AudioStream[] streams;
    private final AudioEngine engine;

    protected AudioMixer(AudioEngine engine)
    {
        settings = new PropertyStore(8);
        volumes = new float[2];
        streams = new AudioStream[2];

        this.engine = engine;
        engine.setMixer(this);
        ArrayUtils.fill(volumes, 1.0F, 0, volumes.length);
        // configure can be overridden and runs inside this constructor, so an override still sees
        // its own subclass's fields uninitialised.
        configure(settings);
    }

    protected void onRelease()
    {

    }

    /**
     * Stores the value, then pushes it to every stream whose index matches. Streams start at index
     * 0, so both slots follow volume 0 until setIndex changes one of them.
     */
    public void setVolume(int streamIdx, float value)
    {
        volumes[streamIdx] = value;

        for (int i = 0; i < streams.length; i++)
        {
            AudioStream stream = streams[i];
            if (stream != null && stream.getIndex() == streamIdx)
            {
                stream.applyVolume(value);
            }
        }
    }

    public void setStream(int idx, AudioStream stream)
    {
        // Passing the instance already in the slot does nothing, so setting a stream again neither
        // disposes it nor counts it twice.
        if (stream != streams[idx])
        {
            if (streams[idx] != null)
            {
                streams[idx].dispose();
                playingCount--;
            }
            streams[idx] = stream;

            if (stream != null)
            {
                playingCount++;
            }
        }
    }

    protected void configure(PropertyStore store)
    {
        store.putBoolean("supportAudio", false);
        store.putBoolean("supportAudioVolume", false);
        store.putInt("numAudioBankStreamsDefault", 16);
    }

    @Override
    public void setMode(int i)
    {

    }

    public final AudioStream getStream(int idx)
    {
        return streams[idx];
    }

    public final void update()
    {
        onUpdate();
    }

    protected void onUpdate()
    {
    }

    public final void draw()
    {
        onDraw();
    }

    protected void onDraw()
    {

    }

    public final AudioEngine getEngine()
    {
        return engine;
    }

    public final PropertyStore getSettings()
    {
        return settings;
    }

    @Override
    public void dispose()
    {
        // Streams are cleared first, which disposes each one; then the hook runs, and the engine
        // is disposed last.
        clearStreams();
        onRelease();
        engine.dispose();
    }

    public void onRestart()
    {

    }

    public final void clearStreams()
    {
        for (int i = 0; i < streams.length; i++)
        {
            if(streams[i] != null)
            {
                setStream(i, null);
            }
        }
    }

    public final int getPlayingCount()
    {
        return playingCount;
    }

    public final void pauseAll()
    {
        for (int i = 0; i < streams.length; i++)
        {
            AudioStream audioStream = (streams[i]);
            if (audioStream != null && !audioStream.isPaused())
            {
                audioStream.pause();
            }
        }
    }

    public final void activateAll()
    {
        for (int i = 0; i < streams.length; i++)
        {
            if (streams[i] != null)
            {
                streams[i].activate();
            }
        }
    }

    public final void restartPaused()
    {
        for (int i = 0; i < streams.length; i++)
        {
            AudioStream audioStream = (streams[i]);
            if (audioStream != null && audioStream != null)
            {
                if (audioStream.isPaused())
                {
                    audioStream.activate();
                    audioStream.setFading(true);
                }
            }
        }
    }

    public final void deactivateAll()
    {
        for (int i = 0; i < streams.length; i++)
        {
            AudioStream audioStream = (streams[i]);
            // Fading streams stay active here; fadeOutAll is the variant that also deactivates
            // them.
            if (audioStream != null && audioStream.isActive() && !audioStream.isFading())
            {
                audioStream.deactivate();
            }
        }
    }

    public final void fadeOutAll()
    {
        for (int i = 0; i < streams.length; i++)
        {
            AudioStream audioStream = (streams[i]);
            if (audioStream != null && audioStream.isActive())
            {
                // The fading flag is cleared before deactivating, so the flag set by restartPaused
                // is gone afterwards.
                if (audioStream.isFading())
                {
                    audioStream.setFading(false);
                }
                audioStream.deactivate();
            }
        }
    }

    public final boolean hasActive()
    {
        boolean b = false;
        // Stops at the first active slot. Returns false when both slots are empty or inactive.
        for (int i = 0; i < streams.length; i++)
        {
            if (streams[i] != null && streams[i].isActive())
            {
                b = true;
                break;
            }
        }

        return b;
    }
}
