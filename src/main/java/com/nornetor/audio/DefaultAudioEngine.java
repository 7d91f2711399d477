/*
 * Builds a PooledAudioStream for type 1001, taking the slot count from extraData, which must be an
 * Integer; other types fall through to the parent's createObject.
 */
package com.nornetor.audio;

import com.nornetor.b.resource.ResourceBank;

public class DefaultAudioEngine extends AudioEngine
{

    protected DefaultAudioEngine(ResourceBank resourceBank)
    {
        super(resourceBank);

    }

    @Override
    protected Object createObject(int objectType, int arg1, Object extraData)
    {
        Object obj = null;
        switch (objectType)
        {
            case 1001:
                // A null or non-Integer extraData throws here rather than falling back to the
                // parent.
                obj = new PooledAudioStream((AudioEngine)this,  getFactory(), ((Integer) extraData).intValue());
                break;
        }
        
        if (obj == null)
        {
            obj = super.createObject(objectType, arg1, extraData);
        }
        
        return obj;
    }
}
