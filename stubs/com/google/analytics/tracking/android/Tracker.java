// Stand-in for the Google Analytics SDK's tracker (outside code, not served in this form): only the
// members the project calls. It queues each view and event as a hit in memory; there is no network.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    /** Hits queued since the last dispatch, as "view:NAME" or "event:CATEGORY/ACTION/LABEL/VALUE". */
    public final List<String> hits = new ArrayList<String>();

    /** Sends a view. */
    public void c(String view) {
        hits.add("view:" + view);
    }

    /** Sends an event. */
    public void a(String category, String action, String label, Long value) {
        hits.add("event:" + category + "/" + action + "/" + label + "/" + value);
    }
}
