/*
 * Abstract screen that queues nextScreen on the host once its elapsed time reaches timeout, or
 * once a subclass has called setFlagged(true). The check runs on every advanceDepth.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.engine.event.Event;
import com.nornetor.world.entity.SceneNode;

public abstract class ThresholdPanel extends AppScreen
{
    private final int timeout;
    private final int nextScreen;
    private boolean skipRequested;

    public ThresholdPanel(final ScreenHost screenHost, final int id, final int mode, final int timeout, final int nextScreen) {
        super(screenHost, id, mode);
        this.skipRequested = false;
        this.timeout = timeout;
        this.nextScreen = nextScreen;
    }

    @Override
    protected void advanceDepth(final int depth) {
        super.advanceDepth(depth);
        // Nothing here clears either condition, so once one holds, every later advanceDepth queues
        // nextScreen again.
        if (this.skipRequested || this.getElapsed() >= this.timeout) {
            this.getHost().queueFlag(this.nextScreen);
        }
    }

    @Override
    public void process(final Event event) {
        super.process(event);
    }

    protected void setFlagged(final boolean skipRequested) {
        this.skipRequested = skipRequested;
    }

    @Override
    protected SceneNode getFallbackItem() {
        return (SceneNode)this.getFrameSource().newObjectOfType(503, 0);
    }
}
