package com.nornetor.level;

import com.nornetor.engine.level.GameLevel;
import com.nornetor.engine.level.LevelCounters;

/** Receives the result of a finished game once the save has applied it.
 */
public interface ResultHandler {
    /**
     *  @param game The finished game.
     *  @param before The set's counters before a new best score, or null when none was reached.
     *  @param after The set's counters after the new best score, or null when none was reached.
     *  @param rules The save's text rules.
     *  @param callback The save's text rule callback.
     */
    public void onResult(GameLevel game, LevelCounters before, LevelCounters after, TextRule[] rules, RuleCallback callback);
}
