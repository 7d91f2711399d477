/*
 * A game world that builds ad slots as pooled objects and remembers the network that last
 * registered itself, so each slot can reach its network through the world that created it.
 */
package com.nornetor.ads;

import com.nornetor.audio.AudioMixer;
import com.nornetor.math.scene.ResetVisitor;
import com.nornetor.render.anim.SceneHost;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.world.entity.GameWorld;

public class AdManager extends GameWorld {
    private AdNetwork network;

    public AdManager(ResourceBank loader, SceneHost stage, AudioMixer audio) {
        this(loader, stage, audio, 0);
    }

    public AdManager(ResourceBank loader, SceneHost stage, AudioMixer audio, int cache) {
        super(loader, stage, audio, cache);
        addObject(new ResetVisitor());
    }

    public AdSlot requestSlot(int type, int subtype, AdPlacement parent) {
        // The cast throws ClassCastException if newObjectNoCreate builds anything other than an AdSlot
        // for this type.
        return (AdSlot) newObjectNoCreate(type, subtype, parent);
    }

    protected AdSlot requestDefaultSlot(AdPlacement parent) {
        // Uses type 1250 with subtype 0 when no specific slot type is requested.
        return (AdSlot) newObjectNoCreate(1250, 0, parent);
    }

    final void layerFor(AdNetwork network) {
        // Each AdNetwork constructor calls this, so a later network sharing this manager replaces
        // an earlier one.
        this.network = network;
    }

    protected final AdNetwork initEntities() {
        return network;
    }
}
