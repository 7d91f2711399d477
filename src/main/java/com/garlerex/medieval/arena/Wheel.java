/*
 * buildWheel spaces one particle per capacity slot around a circle centred at y = lineOffsetY and
 * starts a looping flame sound. init sets state 2, in which gravity is skipped. Once depth reaches
 * 3000 in that state, scatterSegments moves to state 100, gives each live segment a random y
 * velocity scaled by its height, and stops the sound. Outside state 2 the ring falls under
 * gravity.
 */
package com.garlerex.medieval.arena;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.math.MathUtils;
import com.nornetor.world.entity.GameWorld;

/**
 * Ring of segments that falls under gravity and, once it has stayed in
 * state 2 long enough, scatters its segments.
 *
 */
public class Wheel extends TimedBody {
    private int stateId;
    private float radius;
    private float offset;

    protected Wheel(GameWorld scene, Bitmap2 texture, int columns, int rows, int cycleMs, int pieceSize) {
        super(scene, 20024, 0, texture, columns, rows, cycleMs, pieceSize);
        stateId = 0;
        setBits(2, 4);
        allocate(16);
    }

    void scatterSegments() {
        int live = 0;

        setState(100);

        // Slots whose age is Integer.MIN_VALUE are free and skipped. The walk stops after
        // liveCount live slots, stepping three floats per slot.
        int count = liveCount;
        float k;
        k = 1f / (radius * 2f);
        int slot = 0;
        int base = 0;
        // walk the slots until every live segment has been pushed
        while (live < count) {
            if (ages[slot] != Integer.MIN_VALUE) {
                live++;
                float dy;

                // dy runs from 0 to 2·radius above the ring's bottom, and k maps it to 0..1. The
                // top segment therefore gets -9.81 times a random factor.
                dy = positions[base + 1] - offset + radius;

                velocities[base + 1] = -dy * k * 98.100006F * 0.1F * MathUtils.randomFloat();
            }
            slot++;
            base += 3;
        }

        // A stateId of 0 means no sound was started.
        if (stateId != 0) {
            SoundBank soundBank = getSounds();
            soundBank.stopMusic(stateId);
        }

    }

    public void buildWheel(float lineOffsetY) {
        int half = getCapacity();

        // Neighbours are spaced 1.2 apart, so r = 0.6 / sin(π / n). Sixteen segments give r ≈ 0.6
        // / 0.195 ≈ 3.08.
        radius = 0.59999996F / (float) Math.sin(6.2831855F / half * 0.5f);

        this.offset = lineOffsetY;

        for (int i = 0; i < half; i++) {
            // position each segment on the circle
            float fraction = (float) i / half;
            float angle = 2f * (float) Math.PI * fraction;

            float startX = radius * (float) Math.cos(angle);

            float startY = lineOffsetY + radius * (float) Math.sin(angle);

            addParticle(startX, startY, 0, 0, 0, 0, 1.1999999F);
        }

        SoundBank soundBank = getSounds();
        // Keeps the handle so scatterSegments can stop the looping sound.
        stateId = soundBank.playSound(soundBank.flameCrackle, true);
    }

    @Override
    protected void updateParticles(float deltaSecs) {
        super.updateParticles(deltaSecs);

        boolean blocked = state == 2;
        if (blocked) {
            // scatterSegments switches to state 100, so this runs once per init.
            if (getDepth() >= 3000) scatterSegments();
        } else {
            integrate(deltaSecs, -98.100006F);
        }
    }

    /**
     * The sound bank of the level being played.
     */
    private SoundBank getSounds() {
        return ((LevelScene) ((GameArena) getPool()).getGame()).findLayer();
    }

    @Override
    public void init() {
        super.init();
        // State 2 holds the ring still until it scatters.
        setState(2);
    }

}
