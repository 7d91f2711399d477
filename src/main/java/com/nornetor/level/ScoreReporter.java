package com.nornetor.level;

/**
 * Receives the scores a save reports under their score keys.
 */
public interface ScoreReporter {
    public void reportScore(String key, int value);
}
