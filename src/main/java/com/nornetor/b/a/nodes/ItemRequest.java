/*
 * Placement with kind code 1252 that carries a Job. CoreFactory reads the job through getInfo to
 * show its tag's name.
 */
package com.nornetor.b.a.nodes;

import com.nornetor.ads.AdNetwork;
import com.nornetor.ads.AdPlacement;
import com.nornetor.job.Job;

public class ItemRequest extends AdPlacement {
    private final Job info;

    public ItemRequest(final AdNetwork service, final int delay, final Job info) {
        super(service, 1210, delay, 1252, 0);
        this.info = info;
    }

    /**
     * Returns the associated job.
     *
     * @return a job instance.
     */
    public Job getInfo() {
        return this.info;
    }

}
