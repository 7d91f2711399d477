/*
 * Base for objects holding an InputManager target, with start and stop hooks that do nothing
 * unless overridden and a dispose that drops the target.
 */
package com.nornetor.b.ak.b.lifecycle;

import com.nornetor.b.core.Disposable;
import com.nornetor.engine.ui.input.InputManager;

public abstract class AbstractLifecycle implements Disposable
{
    protected InputManager target;

    public void start() {}
    public void stop() {}

    @Override
    public void dispose()
    { target = null; }
}
