package com.garlerex.medieval.app;

import com.nornetor.audio.AudioMixer;
import com.nornetor.game.screens.LevelTracker;

/**
 * Menu music: the "Skeleton Jig" track plays while the main menu is shown.
 */
public class SkeletonJigMusic extends LevelTracker {
    public SkeletonJigMusic(AudioMixer mixer) {
        super(mixer, "SkeletonJig.mp3");
    }
}
