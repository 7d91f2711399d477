package com.nornetor.b.a.nodes;

import com.nornetor.ads.AdNetwork;
import com.nornetor.ads.AdPlacement;
import com.nornetor.b.ai.text.Sequence;

/**
 * Placement with tag 1251, which CoreFactory turns into a labelled slot.
 */
public class ArtRequest extends AdPlacement {
    private Sequence source;
    private String name;

    public ArtRequest(final AdNetwork service, final int delay, final Sequence source, final String name, final int items) {
        super(service, 1210, delay, 1251, items);
        this.source = source;
        this.name = name;
    }

    /**
     * Returns the first string of the source.
     *
     * @return a string value.
     */
    public String getSourceName() {
        // Only the first string of source is used; a null source throws NullPointerException.
        return this.source.stringAt(0);
    }

    /**
     * Returns the name of this request.
     *
     * @return a string value.
     */
    public String getName() {
        return this.name;
    }

}
