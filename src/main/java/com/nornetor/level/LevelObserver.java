package com.nornetor.level;

import com.nornetor.audio.AudioController;
import com.nornetor.audio.AudioMixer;
import com.nornetor.b.records.PairList;
import com.nornetor.engine.level.MatrixState;

/** An audio controller that can be notified of level events.
 */
public abstract class LevelObserver extends AudioController {
    
    public int priority;
    
    /** Creates a new instance of LevelObserver.
     *
     *  @param owner The owning audio mixer.
     */
    public LevelObserver(AudioMixer owner) {
        super(owner);
        // Every observer starts at -1; the field is public and is not read in this class.
        priority=-1;
    }

    /** A method to receive a level notification.
     *
     *  @param cfg The event configuration.
     *  @param info The level concerned.
     */
    public void onLevelEvent(PairList cfg,MatrixState info) {
    }
    
}
