/*
 * Base for updatable objects with an InputManager target: start and stop are empty hooks, update
 * must be supplied, isRunning reports active or paused, and dispose drops the target.
 */
package com.nornetor.b.ak.b.state;

import com.nornetor.b.core.Disposable;
import com.nornetor.engine.ui.input.InputManager;

public abstract class AbstractStateful implements Disposable
{
    protected InputManager target;
    private boolean paused;
    private boolean active;

    public void start() { }
    public void stop() { }

    public boolean isRunning()
    { return active || paused; }

    public abstract void update();

    @Override
    public void dispose()
    { target = null; }
}
