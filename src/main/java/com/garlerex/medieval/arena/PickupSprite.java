/*
 * A tappable pickup. On an unconsumed event of type 16 whose pointer is still live, it applies the
 * hit effect, detaches itself, returns itself to the arena cache and cancels the pointer.
 */
package com.garlerex.medieval.arena;

import com.nornetor.engine.event.Event;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.world.entity.GameWorld;

public class PickupSprite extends Actor {
    public PickupSprite(GameWorld gameWorld, int z) {
        super(gameWorld, 20003, z);

        setBits(2, 384);
        initChildrenWithMode(1, false);

        getLayer();
    }

    @Override
    public void process(Event event) {
        super.process(event);

        if (!event.consumed) {
            // Any event type with a bit in 0x1bf0 is consumed here, even when it is not type 16 or
            // the pointer is cancelled.
            if ((event.type & 0x1bf0) != 0) {
                if (event.type == 16) {
                    Pointer pointer = ((PointerEvent) event)
                            .getPointer();

                    if (!pointer.isCancelled()) {
                        // Catch it if the user was tapping it

                        game.applyHitEffect(this);
                        // Detached from its parent before being cached.
                        removeFromParent();

                        getArena().cacheEntity(this);
                        pointer.cancel();
                    }
                }

                event.consume(this);
            }
        }
    }
}
