/*
 * Plays voices through a fixed number of slots. loadSound turns a sample name into a voice
 * appended to handleList and returns its list index. startPlaybackExclusive places that voice in a
 * slot, evicting one of lower or equal priority when all slots are busy, and returns a new serial
 * id. handleOrder stores each slot's serial, and startPlayback, stopHandle and getPosition look it
 * up. Serials start at 1, so 0 means no playback and also marks a cleared slot.
 */
package com.nornetor.audio;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.resource.ResourceBank;

public class PooledAudioStream extends AudioStream
{
    private int nextSerial = 1;
    private AudioVoice[] handles;
    private int[] handleOrder;
    private int[] handlePriority;
    private ObjectArray handleList;
    private ResourceBank engine;

    public PooledAudioStream(AudioEngine engine, ResourceBank resourceBank, int priority)
    {
        super(engine, 0, resourceBank, priority);
        this.engine = resourceBank;
        
        // The priority argument is the slot count; AudioEngine.createStream supplies
        // numAudioBankStreamsDefault, which is 16 by default.
        handles = new AudioVoice[priority];
        handleOrder = new int[priority];
        handlePriority = new int[priority];
        handleList = new ObjectArray(priority, priority);
    }

    @Override
    public final int startPlayback(int handle, float volume, float pan, int state)
    {
        // Finds the slot by serial id. On a miss it returns 0 and changes nothing; on a hit the
        // state argument overwrites that slot's priority.
        int i = ArrayUtils.indexOf(handleOrder, handle);
        if (i != -1)
        {
            handles[i].setGains(volume, pan);
            handlePriority[i] = state;
        } else
        {
            handle = 0;
        }

        return handle;
    }

    @Override
    public final int startPlaybackExclusive(int handle, float volume, float pan, int priority, boolean exclusive)
    {
        int id = 0;
        // Does nothing while this stream's mixer volume is zero, unless flag 16 is set. Here
        // handle is a loadSound index, not a serial.
        if (handle != -1 && (getVolume() != 0 || hasAllFlags(16)))
        {
            AudioVoice voice = (AudioVoice) handleList.get(handle);
            int i = ArrayUtils.indexOf(handles, voice);
            if (i == -1)
            {
                // A slot counts as free when it is empty or its voice is not in state 2, so paused
                // or stopped voices can be replaced.
                for (int j = 0; j < handles.length; j++)
                {
                    if (handles[j] == null || handles[j].getState() != 2)
                    {
                        i = j;
                        break;
                    }
                }
                if (i == -1)
                {
                    // no free slot: take one held at the same or a lower priority
                    int k = -1;
                    for (int l = 0; l < handles.length; l++)
                    {
                        // Picks the lowest slot priority that is not above the request, with ties
                        // going to the smallest serial, which is the oldest start. For example,
                        // with priorities {2, 2, 3}, serials {5, 7, 4} and a request of 2, slots 0
                        // and 1 qualify and slot 0 wins on serial 5. If every slot is above the
                        // request, i stays -1 and the method returns 0.
                        if (handlePriority[l] <= priority && (k == -1 || handlePriority[l] < handlePriority[k] || handlePriority[l] == handlePriority[k] && handleOrder[l] < handleOrder[k]))
                        {
                            k = l;
                        }
                    }

                    i = k;
                }
            }
            if (i != -1)
            {
                boolean fl = true;
                if (handles[i] == null)
                {
                    id = nextSerial;
                    nextSerial++;
                } else if (handles[i] == voice)
                {
                    // The voice is already in this slot. It restarts with a new serial unless the
                    // request is exclusive and the voice is looping. In that case only a louder
                    // volume gets a new serial and new gains, without a restart; otherwise the
                    // method returns 0 and nothing changes.
                    if (!exclusive || !voice.looping)
                    {
                        id = nextSerial;
                        nextSerial++;
                    } else if (volume > voice.volume)
                    {
                        id = nextSerial++;
                        fl = false;
                    }
                } else
                {
                    if (handles[i].getState() == 2)
                    {
                        handles[i].stop();
                    }
                    id = nextSerial;
                    nextSerial++;
                }
                if (id != 0)
                {
                    voice.setGains(volume, pan);
                    if (fl)
                    {
                        // The exclusive flag becomes the voice's looping flag.
                        voice.start(exclusive);
                    }
                    handles[i] = voice;
                    handlePriority[i] = priority;
                    handleOrder[i] = id;
                }
            }
        }
        return id;
    }

    @Override
    public int loadSound(String key)
    {
        int id = -1;

        AudioSample sample = (AudioSample) engine.loadAndGet(key, 11, 1);
        if (sample != null)
        {
            AudioVoice voice = getEngine().createVoice(sample);
            if (voice != null)
            {
                voice.setChannel(getIndex());
                // The id is the list size before the add, so ids run 0, 1, 2 and so on in load
                // order. The stream's state then records how many voices are loaded.
                id = handleList.getSize();
                handleList.add(voice);
                resume();
                setState(handleList.getSize());
            }
        }

        return id;
    }

    @Override
    protected void applyVolume(float volume)
    {
        super.applyVolume(volume);

        // Sends each slotted voice's stored gains again after the mixer volume for this stream
        // changes.
        for (int i = 0; i < handles.length; i++)
        {
            if (handles[i] != null)
            {
                handles[i].applyGains();
            }
        }
    }

    @Override
    public void stopHandle(int handle)
    {
        int i = ArrayUtils.indexOf(handleOrder, handle);
        if (i != -1)
        {
            handles[i].stop();
            handles[i] = null;
            handleOrder[i] = 0;
        }
    }

    @Override
    public final int getPosition(int idx)
    {
        int i = ArrayUtils.indexOf(handleOrder, idx);

        int pos;

        if (i != -1 && handles[i] != null)
        {
            // Reports the sample's priority, or Integer.MIN_VALUE when no slot holds that serial.
            pos = handles[i].sound.getPriority();
        } else
        {
            pos = Integer.MIN_VALUE;
        }
        return pos;
    }
    
    @Override
    public void activate()
    {
        super.activate();

        for (int i = 0; i < handles.length; i++)
        {
            AudioVoice voice = handles[i];
            if (voice != null)
            {
                if (voice.getState() == 2)
                {
                    voice.pause();
                } 
            }
        }
    }

    @Override
    public void deactivate()
    {
        super.deactivate();

        for (int i = 0; i < handles.length; i++)
        {
            AudioVoice audioNode = handles[i];
            if (audioNode != null)
            {
                if (audioNode.getState() == 3)
                {
                    audioNode.resume();
                }
            }
        }
    }

    @Override
    public void reset()
    {
        super.reset();
        for (int i = 0; i < handles.length; i++)
        {
            AudioVoice voice = handles[i];
            if (voice != null)
            {
                voice.stop();
            }
        }

        ArrayUtils.fill(handleOrder, 0, 0, handleOrder.length);
        ArrayUtils.fill(handlePriority, 0, 0, handlePriority.length);

    }

    @Override
    public void pause()
    {
        super.pause();

        int i = 0;
        // Walks every loaded voice, not only the slotted ones, and moves voices still in state 0
        // to state 1.
        for (int sz = handleList.getSize(); i < sz; i++)
        {
            AudioVoice voice = (AudioVoice) handleList.get(i);
            if (voice != null)
            {
                if (voice.getState() == 0)
                {
                    voice.reset();
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        int i = 0;
        for (int sz = handleList.getSize(); i < sz; i++)
        {
            AudioVoice voice = (AudioVoice) handleList.get(i);
            if (voice != null)
            {
                // The sample is read before dispose because the voice's onDestroy clears its sound
                // field; it is then released to the resource bank.
                AudioSample sample = voice.getSound();
                voice.dispose();
                engine.releaseObject(sample, true);
            }
        }
    }
}
