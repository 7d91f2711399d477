/*
 * Abstract particle body that cuts its texture into columns by rows square pieces and runs counter
 * updates at a fixed interval rather than once per frame. updateParticles adds the frame time to
 * an accumulator and runs one step for each whole cycle, keeping the remainder. init clears the
 * accumulator. createState applies the texture with the appearance's colour state disabled.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.o.d.particles.emitter.ParticleSystem2;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.sprite.appearance.Appearance;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.world.entity.GameWorld;

public abstract class TimedBody extends ParticleSystem2 {
    private final float _tickDelay;
    protected final int segments; // total count of parts (columns * rows)
    private float _accum;

    protected TimedBody(GameWorld scene, int priorityIndex, int kind, Bitmap2 texture, int columns, int rows, int cycleMs, int pieceSize) {
        super(scene, priorityIndex, kind, 71, texture, columns, rows, pieceSize, pieceSize);
        this.segments = columns * rows;
        // For example, cycleMs 50 gives 0.05 s.
        _tickDelay = (float) cycleMs / 1000f; // time in seconds between effect ticks
        addFlags(16777216);
        setTimeScale(-5f);
    }

    protected static ParentNode configureSprite(Appearance sprite, Bitmap2 art) {
        sprite.applyImage(art);
        sprite.getColorState().setEnabled(false);
        return sprite;
    }

    @Override
    protected ParentNode createState(GeometryFactory factory) {
        Appearance sprite = (Appearance) super.createState(factory);

        configureSprite(sprite, texture);

        return sprite;
    }

    @Override
    protected void updateParticles(float deltaSecs) {
        // With a 0.05 s delay and a 0.12 s frame, two steps run and 0.02 s carries over. A frame
        // shorter than the delay runs none.
        _accum += deltaSecs; // track elapsed time

        // run as many simulation steps as needed to catch up to the frame timing
        while (_accum >= _tickDelay) {
            // remove consumed tick duration
            _accum -= _tickDelay;

            updateCounters(deltaSecs, segments, true);
        }
    }

    @Override
    public void init() {
        super.init();
        // Cleared after the parent init so time left over from before init is not replayed.
        _accum = 0;
    }

}
