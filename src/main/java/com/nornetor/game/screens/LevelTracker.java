/*
 * Audio controller that tracks a music handle for one named track: each onPlay call runs
 * resolveLevel, which starts the track when screen 2004 becomes current and resets the handle to
 * -1 on any other screen.
 */
package com.nornetor.game.screens;

import com.nornetor.audio.AudioController;
import com.nornetor.audio.AudioMixer;

public class LevelTracker extends AudioController {
    public int currentLevel;
    public int levelCount;
    private String key;

    public LevelTracker(final AudioMixer audioMixer, final String key) {
        super(audioMixer);
        // -1 marks that no track has started, so the first onPlay on screen 2004 triggers
        // playback.
        this.currentLevel = -1;
        this.levelCount = -1;
        this.key = key;
    }

    // Starts the named music once on the matching screen and forgets it elsewhere
    protected final int resolveLevel(final String key, int level, final int screenId, final int currentScreen) {
        if (currentScreen == screenId) {
            if (level == -1) {
                level = this.playMusicByName(key);
            }
        }
        else {
            level = -1;
        }
        return level;
    }

    @Override
    public void onPlay(final int screenId) {
        super.onPlay(screenId);
        this.currentLevel = this.resolveLevel(this.key, this.currentLevel, 2004, screenId);
    }
}
