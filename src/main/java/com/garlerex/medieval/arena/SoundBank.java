/*
 * Keeps sound handles for the current level. On each level event it requests the shared sounds
 * every time, and requests an enemy's sounds only when the level's target list contains that
 * enemy's pair id. Every sound that is not needed is stored as -1. The background track is chosen
 * from the level index. The fields are public, so other code reads the handles directly.
 */
package com.garlerex.medieval.arena;

import com.nornetor.audio.AudioMixer;
import com.nornetor.engine.level.MatrixState;
import com.nornetor.level.LevelObserver;
import com.nornetor.level.LevelSetSave;
import com.nornetor.b.records.PairList;

public class SoundBank extends LevelObserver {
    /**
     * Each handle starts at -1 and keeps that value for any sound the current level does not
     * request.
     */
    public int winSound = -1;
    public int loseSound = -1;
    public int gestureSwipe = -1;
    public int gestureTap = -1;
    public int multiplier = -1;
    public int explosion = -1;
    public int flameCrackle = -1;
    public int jackInTheBox = -1;
    public int crush = -1;
    public int grunt = -1;
    public int smash = -1;
    public int witchKilled = -1;
    public int witchAttack = -1;
    public int knightKilled0 = -1;
    public int knightKilled1 = -1;
    public int goblinKilled = -1;
    public int bikerMove = -1;
    public int mummyKilled = -1;
    public int mummyAttack = -1;
    public int vampireKilled = -1;
    public int spiderKilled = -1;
    public int spellSelect = -1;
    public int pickupHealth = -1;
    public int freeze = -1;

    public SoundBank(AudioMixer mixer) {
        super(mixer);
    }

    @Override
    public void onLevelEvent(PairList targetList, MatrixState event) {
        super.onLevelEvent(targetList, event);
        // The event must be a SpriteEntity, or this cast throws.
        SpriteEntity entity = (SpriteEntity) event;
        gestureSwipe = playMusicByName("gesture_swipe");
        gestureTap = playMusicByName("gesture_tap");
        multiplier = playMusicByName("multiplier");
        grunt = playMusicByName("grunt");
        // Three enemy types share the explosion sound: 20066, 20068 and 20069.
        if (targetList.containsFirst(20066) || targetList.containsFirst(20068) || targetList.containsFirst(20069)) {
            explosion = playMusicByName("explosion");
        } else {
            // Each else branch resets its handle to -1, so a handle from an earlier level does not
            // carry over into a level without that enemy.
            explosion = -1;
        }
        if (targetList.containsFirst(20060)) {
            witchAttack = playMusicByName("monster_witch_attack");
            witchKilled = playMusicByName("monster_witch_killed");
        } else {
            witchAttack = -1;
            witchKilled = -1;
        }
        if (targetList.containsFirst(20061)) {
            knightKilled0 = playMusicByName("monster_knight_killed_0");
            knightKilled1 = playMusicByName("monster_knight_killed_1");
        } else {
            knightKilled0 = -1;
            knightKilled1 = -1;
        }
        if (targetList.containsFirst(20071)) {
            goblinKilled = playMusicByName("monster_goblin_killed");
        } else {
            goblinKilled = -1;
        }
        if (targetList.containsFirst(20068)) {
            bikerMove = playMusicByName("monster_biker_move");
        } else {
            bikerMove = -1;
        }
        if (targetList.containsFirst(20062)) {
            mummyKilled = playMusicByName("monster_mummy_killed");
            mummyAttack = playMusicByName("monster_mummy_attack");
        } else {
            mummyKilled = -1;
            mummyAttack = -1;
        }
        if (targetList.containsFirst(20063)) {
            vampireKilled = playMusicByName("monster_vampire_killed");
        } else {
            vampireKilled = -1;
        }
        if (targetList.containsFirst(20067)) {
            smash = playMusicByName("smash");
        } else {
            smash = -1;
        }
        if (targetList.containsFirst(20069)) {
            jackInTheBox = playMusicByName("monster_jackitbox");
        } else {
            jackInTheBox = -1;
        }
        if (targetList.containsFirst(20070)) {
            spiderKilled = playMusicByName("monster_spider_killed");
        } else {
            spiderKilled = -1;
        }
        // Pickups are matched by both pair id and level: level 0 of 20003 for health, and level 1
        // for freeze.
        if (targetList.containsPair(20003, 0)) {
            pickupHealth = playMusicByName("pickup_health");
        } else {
            pickupHealth = -1;
        }
        if (targetList.containsPair(20003, 1)) {
            freeze = playMusicByName("freeze");
        } else {
            freeze = -1;
        }
        // These three sounds depend on whether the entity carries skip pairs, not on the target
        // list; EnemyCatalog.createEntity gives skip pairs only to type 20068.
        if (entity.getSkipPairs() != null) {
            spellSelect = playMusicByName("spell_select");
            flameCrackle = playMusicByName("flame_crackle");
            this.crush = playMusicByName("crush");
        } else {
            spellSelect = -1;
            flameCrackle = -1;
            this.crush = -1;
        }
        // The win and lose clips are requested on every event, whatever enemies the level has.
        winSound = playMusicByName("Win.mp3");
        loseSound = playMusicByName("Lose.mp3");
        int eventId = event.getTag();
        // One specific tag sets the music handle to -1. Any other tag picks one of three tracks by
        // level index modulo 3, e.g. level index 4 gives GameMusic_1.mp3.
        if (eventId == 589505315) {
            priority = -1;
        } else {
            priority = playMusicByName("GameMusic_" + (LevelSetSave.getLevelIndex(eventId) % 3) + ".mp3");
        }
    }
}
