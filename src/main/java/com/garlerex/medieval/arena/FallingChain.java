/*
 * TimedBody with room for sixteen pieces that integrates with -98.1 after the parent's timed steps
 * in each frame.
 */
package com.garlerex.medieval.arena;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.world.entity.GameWorld;

/**
 * Segmented body that falls under gravity.
 *
 */
public class FallingChain extends TimedBody {
    public FallingChain(GameWorld scene, Bitmap2 texture, int columns, int rows, int cycleMs, int pieceSize) {
        super(scene, 20024, 1, texture, columns, rows, cycleMs, pieceSize);
        allocate(16);
    }

    @Override
    protected void updateParticles(float deltaSecs) {
        super.updateParticles(deltaSecs);
        integrate(deltaSecs, -98.100006F);
    }
}
