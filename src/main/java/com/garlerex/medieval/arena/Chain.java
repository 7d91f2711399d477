/*
 * Billboard with room for eight particles that each frame moves them and fades them by age over
 * the range 0 to 1000.
 */
package com.garlerex.medieval.arena;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.world.entity.GameWorld;

public class Chain extends Billboard {
    protected Chain(GameWorld scene, int kind, Bitmap2 texture) {
        super(scene, kind, 80, texture, 1, 4);
        allocate(8);
    }

    @Override
    protected void updateParticles(float deltaSecs) {
        moveParticles(deltaSecs);
        fadeByAge(deltaSecs, 0, 1000);
    }
}
