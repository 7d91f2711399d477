/*
 * Placement that carries a label string, with all codes passed straight to AdPlacement.
 * TokenHandler builds one with tag 1250 so CustomFactory turns it into a ClearingFilter.
 */
package com.nornetor.b.a.requests;

import com.nornetor.ads.AdNetwork;
import com.nornetor.ads.AdPlacement;

public class LabelRequest extends AdPlacement {
    private final String label;

    public LabelRequest(final AdNetwork network, final int depth, final int kind, final int tag, final int delay, final String label) {
        super(network, depth, kind, tag, delay);
        this.label = label;
    }

    /**
     * Returns the label of this request.
     *
     * @return a string value.
     */
    public final String getLabel() {
        return label;
    }
}
