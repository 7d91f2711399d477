package com.nornetor.ads;

import com.nornetor.pool.BaseNode;

/**
 * A placement is tied to one network; its layer is the tag its network finds it by, and its id is
 * later used as the slot's location id when the slot is unregistered.
 */
public abstract class AdPlacement extends BaseNode {
    private final AdNetwork network;
    private final int format;
    private final int adType;

    public AdPlacement(AdNetwork network, int id, int layer, int adType, int format) {
        super(id);
        this.network = network;
        this.adType = adType;
        this.format = format;
        setKind(layer);
    }

    public final AdNetwork getNetwork() {
        return network;
    }

    /**
     * Uses adType as the node type and format as the subtype, with this placement as the slot's
     * parent.
     */
    public final AdSlot createSlot() {
        AdManager manager = network.getManager();
        return manager.requestSlot(adType, format, this);
    }
}
