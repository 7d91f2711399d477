package com.nornetor.b.resource;

import com.nornetor.app.screen.AppScreen;

/**
 * Subtype of EntryListener which is also attached together with a screen.
 */
public interface PositionedAttachListener extends EntryListener
{
    /**
     * Called by ResourceUtil.notifyAllAttach and notifyPositioned with the bank and screen.
     */
    public void attachWith(ResourceBank rb, AppScreen step);
}
