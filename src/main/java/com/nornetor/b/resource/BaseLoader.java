/*
 * Abstract ResourceLoader built on GameWorld; both constructors hand the bank, scene host and
 * mixer to GameWorld, and the shorter one passes flags 0.
 */
package com.nornetor.b.resource;

import com.nornetor.audio.AudioMixer;
import com.nornetor.render.anim.SceneHost;
import com.nornetor.world.entity.GameWorld;

public abstract class BaseLoader extends GameWorld implements ResourceLoader
{
    public BaseLoader(ResourceBank bank, SceneHost sceneHost, AudioMixer mixer)
    {
        this(bank, sceneHost, mixer, 0);
    }

    public BaseLoader(ResourceBank bank, SceneHost sceneHost, AudioMixer mixer, int flags)
    {
        super(bank, sceneHost, mixer, flags);
    }
}
