/*
 * Placement with kind code 1255 that carries a BaseComponent target. The network, kind and item
 * count pass straight to AdPlacement with depth 1210.
 */
package com.nornetor.b.a.nodes;

import com.nornetor.ads.AdNetwork;
import com.nornetor.ads.AdPlacement;
import com.nornetor.b.cloud.BaseComponent;

public class ElementRequest extends AdPlacement {

    private final BaseComponent target;

    public ElementRequest(final AdNetwork network, final int kind, final BaseComponent target, final int items) {
        super(network, 1210, kind, 1255, items);
        this.target = target;
    }

    /**
     * Returns the target node.
     *
     * @return a component instance.
     */
    public final BaseComponent getTarget() {
        return this.target;
    }

}
