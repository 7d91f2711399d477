/*
 * A network that can supply placements only after stepping through states. The first request moves
 * state 0 to 1 through onStep, and a subclass must reach state 2 before createPlacement is called.
 */
package com.nornetor.ads;

import com.nornetor.app.screen.AppScreen;

public abstract class SequentialNetwork extends AdNetwork {
    public static final int KIND_SEQUENTIAL = nextId();

    protected int state;

    public SequentialNetwork(AdManager manager) {
        super(manager);
        addFlags(32);
        setState(0);
    }

    // A placement is only supplied once the state has reached 2.
    @Override
    protected AdPlacement selectPlacement(AppScreen target, int purpose, int[] rank) {
        AdPlacement result = null;
        if (state == 0) onStep(target, purpose);
        if (state == 2) result = createPlacement(purpose);
        // Rank 0 means no placement and never wins in the controller; rank 2 beats any network
        // that ranks 1.
        if (result == null) rank[0] = 0;
        else rank[0] = 2;
        return result;
    }

    protected void onStep(AppScreen target, int purpose) {
        setState(1);
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected abstract AdPlacement createPlacement(int purpose);

    @Override
    public void dispose() {}
}
