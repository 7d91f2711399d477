/*
 * A scene node for one displayed ad, tied to the placement it was created from.
 */
package com.nornetor.ads;

import com.nornetor.world.entity.SceneNode;

public class AdSlot extends SceneNode {
    private final AdPlacement placement;

    public AdSlot(AdManager scene, int type, int subtype, AdPlacement placement) {
        super(scene, type, subtype);
        this.placement = placement;
    }

    public final AdPlacement findLayer() {
        return placement;
    }

    public final AdNetwork refreshChildren() {
        // Expects the pool to be an AdManager; the returned network is whichever one last
        // registered with it.
        AdManager scene = (AdManager) getPool();
        return scene.initEntities();
    }
}
