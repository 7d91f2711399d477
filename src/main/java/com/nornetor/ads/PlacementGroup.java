/*
 * A placement that also holds an ordered array of sub-placements, read by index.
 */
package com.nornetor.ads;

public class PlacementGroup extends AdPlacement {
    private final AdPlacement[] placements;

    public PlacementGroup(AdNetwork network, int id, int layer, int adType, int format, AdPlacement[] placements) {
        super(network, id, layer, adType, format);
        this.placements = placements;
    }

    public final AdPlacement getPlacement(int index) {
        // An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
        return placements[index];
    }

    public final int size() {
        return placements.length;
    }
}
