/*
 * Linear panning into two gains: pan -0.25 gives {1, 0.75}, pan 0.5 gives {0.5, 1}, and results
 * needs at least two entries.
 */
package com.nornetor.audio;

public abstract class AudioUtils
{
    public static void computePan(float pan, float[] results)
    {
        if (pan < 0)
        {
            results[0] = 1;
            results[1] = 1 + pan;
        } else if (pan > 0)
        {
            results[0] = 1 - pan;
            results[1] = 1;
        } else
        {
            results[0] = 1;
            results[1] = 1;
        }
    }

}
