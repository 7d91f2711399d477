/*
 * Slot for a LabelRequest that copies the incoming bounds but collapses the vertical extent to
 * zero, so only the horizontal extent is kept.
 */
package com.nornetor.b.a.requests;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdSlot;
import com.nornetor.geometry.AxisBox;

public class ClearingFilter extends AdSlot {

    public ClearingFilter(final AdManager manager, int kind, int depth, final LabelRequest filter) {
        super(manager, kind, depth, filter);

        setBits(2, 4);
    }

    @Override
    protected AxisBox applyFilter(final AxisBox in, AxisBox out) {
        out.copyFrom(in);
        out.minY = 0.0f;
        out.maxY = 0.0f;
        return out;
    }


}
