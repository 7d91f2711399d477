/*
 * Plays named sounds through the mixer's two stream slots: slot 0 through getCurrentStream and
 * slot 1 through getMusicStream. playSoundByName or playMusicByName adds the "/Audio/" prefix to a
 * name and loads it on that stream, giving a handle. The play methods turn a handle into a
 * playback id, and stopCurrent or stopMusic take that id. Only the play methods check the enabled
 * flag.
 */
package com.nornetor.audio;

public abstract class AudioController
{
    private boolean enabled;
    private String prefix = "/Audio/";
    private final AudioMixer mixer;

    public AudioController(AudioMixer mixer)
    {
        this.mixer = mixer;
        setEnabled(true);
    }

    /**
     * Uses slot 1 at full volume, centred pan and priority 2. Returns 0 when disabled, when that
     * stream is absent, or when the handle is the -1 that a failed load gives.
     */
    public final int playSound(int audioHandle, boolean exclusive)
    {
        int id = 0;
        if (enabled)
        {
            AudioStream stream = getMusicStream();
            if (stream != null && audioHandle != -1)
            {
                id = stream.startPlaybackExclusive(audioHandle, 1.0F, 0.0F, 2, exclusive);
            }
        }
        return id;
    }

    public void onPlay(int audioHandle)
    {
    }

    public final AudioStream getCurrentStream()
    {
        return mixer.getStream(0);
    }

    public final AudioStream getMusicStream()
    {
        return mixer.getStream(1);
    }

    public final int playSoundAt(int index)
    {
        int i = playSound(index, false);
        return i;
    }

    /**
     * Unlike playSound, this plays on slot 0 and passes false as the exclusive flag, so the voice
     * does not loop.
     */
    public final int playStream(int index)
    {
        int id = 0;
        if (enabled)
        {
            AudioStream stream = getCurrentStream();
            if (stream != null)
            {
                id = stream.startPlaybackOnce(index);
            }
        }
        return id;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Returns -1 for a null key or a missing slot-0 stream.
     */
    protected final int playSoundByName(String key)
    {
        return key == null || getCurrentStream() == null ? -1 : getCurrentStream().loadSound(getPath(key));
    }

    public final String getPath(String key)
    {
        return prefix + key;
    }

    protected final int playMusicByName(String key)
    {
        return key == null || getMusicStream() == null ? -1 : getMusicStream().loadSound(getPath(key));
    }

    public final void stopCurrent(int handle)
    {
        AudioStream stream = getCurrentStream();
        if (stream != null)
        {
            stream.stopHandle(handle);
        }

    }

    public final void stopMusic(int handle)
    {
        AudioStream stream = getMusicStream();
        if (stream != null)
        {
            stream.stopHandle(handle);
        }
    }
}
