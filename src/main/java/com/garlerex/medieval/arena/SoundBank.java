package com.garlerex.medieval.arena;

import com.nornetor.audio.AudioMixer;
import com.nornetor.core.level.LevelEvent;
import com.nornetor.level.LevelObserver;
import com.nornetor.level.LevelSetSave;
import com.nornetor.b.records.PairList;

/**
 * Sound and stream ids resolved per level. -1 means the sound is not loaded for the current level.
 */
public class SoundBank extends LevelObserver {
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
    public void onLevelEvent(PairList targetList, LevelEvent event) {
        super.onLevelEvent(targetList, event);
        // The event must be a SpriteEntity, or this cast throws ClassCastException.
        SpriteEntity entity = (SpriteEntity) event;
        // Gesture, multiplier and grunt sounds are loaded for every level, whatever enemies it
        // has.
        gestureSwipe = soundId("gesture_swipe");
        gestureTap = soundId("gesture_tap");
        multiplier = soundId("multiplier");
        grunt = soundId("grunt");
        // Kinds 20066, 20068 and 20069 all need the explosion sound. Each branch resets its field
        // to -1, so ids from a previous level never carry over.
        if (targetList.containsFirst(20066) || targetList.containsFirst(20068) || targetList.containsFirst(20069)) {
            explosion = soundId("explosion");
        } else {
            explosion = -1;
        }
        if (targetList.containsFirst(20060)) {
            witchAttack = soundId("monster_witch_attack");
            witchKilled = soundId("monster_witch_killed");
        } else {
            witchAttack = -1;
            witchKilled = -1;
        }
        if (targetList.containsFirst(20061)) {
            knightKilled0 = soundId("monster_knight_killed_0");
            knightKilled1 = soundId("monster_knight_killed_1");
        } else {
            knightKilled0 = -1;
            knightKilled1 = -1;
        }
        if (targetList.containsFirst(20071)) {
            goblinKilled = soundId("monster_goblin_killed");
        } else {
            goblinKilled = -1;
        }
        if (targetList.containsFirst(20068)) {
            bikerMove = soundId("monster_biker_move");
        } else {
            bikerMove = -1;
        }
        if (targetList.containsFirst(20062)) {
            mummyKilled = soundId("monster_mummy_killed");
            mummyAttack = soundId("monster_mummy_attack");
        } else {
            mummyKilled = -1;
            mummyAttack = -1;
        }
        if (targetList.containsFirst(20063)) {
            vampireKilled = soundId("monster_vampire_killed");
        } else {
            vampireKilled = -1;
        }
        if (targetList.containsFirst(20067)) {
            smash = soundId("smash");
        } else {
            smash = -1;
        }
        if (targetList.containsFirst(20069)) {
            jackInTheBox = soundId("monster_jackitbox");
        } else {
            jackInTheBox = -1;
        }
        if (targetList.containsFirst(20070)) {
            spiderKilled = soundId("monster_spider_killed");
        } else {
            spiderKilled = -1;
        }
        // These two checks match the kind and the level together: level 0 of 20003 loads health
        // pickup, level 1 loads freeze.
        if (targetList.containsPair(20003, 0)) {
            pickupHealth = soundId("pickup_health");
        } else {
            pickupHealth = -1;
        }
        if (targetList.containsPair(20003, 1)) {
            freeze = soundId("freeze");
        } else {
            freeze = -1;
        }
        // Spell, flame and crush sounds are loaded only when the level entity has skip pairs.
        if (entity.getSkipPairs() != null) {
            spellSelect = soundId("spell_select");
            flameCrackle = soundId("flame_crackle");
            this.crush = soundId("crush");
        } else {
            spellSelect = -1;
            flameCrackle = -1;
            this.crush = -1;
        }
        winSound = streamId("Win.mp3");
        loseSound = streamId("Lose.mp3");
        int eventId = event.getId();
        // This one event id gets no music. Every other level cycles through three tracks by level
        // index, so index 4 plays GameMusic_1.mp3.
        if (eventId == 589505315) {
            gameMusic = -1;
        } else {
            gameMusic = streamId("GameMusic_" + (LevelSetSave.getLevelIndex(eventId) % 3) + ".mp3");
        }
    }
}
