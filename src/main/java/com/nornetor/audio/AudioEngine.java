/*
 * Loader that makes the audio objects for its pool: streams of type 1001, which need the
 * supportAudio setting, and voices of type 1000 bound to a sample. It reports resource type 11 as
 * its only supported type, with formats wav and mp3. The mixer must be set through setMixer, which
 * the AudioMixer constructor does, before createStream reads settings from it.
 */
package com.nornetor.audio;

import com.nornetor.b.resource.CachedLoader;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.settings.PropertyStore;

public class AudioEngine extends CachedLoader
{
    protected static final String[] supportedFormats = {"wav", "mp3"};

    protected AudioMixer mixer;

    AudioEngine(ResourceBank resourceBank)
    {
        super(resourceBank);
    }

    /**
     * Returns null while supportAudio is false, which AudioMixer.configure sets by default. The
     * numAudioBankStreamsDefault setting goes along as extra data.
     */
    public AudioStream createStream(int streamPriority)
    {
        AudioStream audioStream = null;

        PropertyStore ps = this.mixer.getSettings();
        if (ps.getBoolean("supportAudio"))
        {
            audioStream = (AudioStream) newObjectNoCreate(1001, streamPriority, ps.getObject("numAudioBankStreamsDefault"));
        }

        return audioStream;
    }

    public AudioVoice createVoice(AudioSample sample)
    {
        return (AudioVoice) newObjectOfType(1000, sample);

    }

    @Override
    public void load(ResourceEntry resourceEntry)
    {
        resourceEntry.dispatch(0, null);
    }

    @Override
    public void loadWith(ResourceEntry resourceEntry, Object arg)
    {
        resourceEntry.dispatch(2, Boolean.FALSE);
    }

    void setMixer(AudioMixer mixer)
    {
        this.mixer = mixer;
    }

    public final String[] getSupportedFormats(int type)
    {
        return supportsType(type) ? supportedFormats : null;
    }

    @Override
    public boolean supportsType(int type)
    {
    	boolean supported;
    	
        switch(type)
        {
            case 11:
            	supported = true;
            	break;
            	
            default:
            	supported = false;
            	break;
        }
        
        return supported;
    }

    /**
     * Gives the first format, wav, for type 11 and null for any other type.
     */
    @Override
    public String getPath(int type)
    {
        String[] formats = getSupportedFormats(type);
        return formats != null ? formats[0] : null;
    }
}
