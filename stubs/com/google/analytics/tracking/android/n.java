// Stand-in for the Google Analytics SDK's activity tracker (outside code, not served in this form):
// only the members the project calls. It keeps the started activities and the context in memory and
// hands queued hits to nobody; there is no network.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class n {
    private static final n instance = new n();
    private static final Tracker tracker = new Tracker();

    /** Activities started and not yet stopped. */
    public final List<Activity> started = new ArrayList<Activity>();
    public Context context;

    /** The shared tracker of activities. */
    public static n a() {
        return instance;
    }

    /** The shared tracker of views and events. */
    public static Tracker b() {
        return tracker;
    }

    /** An activity starts. */
    public void a(Activity activity) {
        started.add(activity);
    }

    /** Sets the context the hits are sent from. */
    public void a(Context context) {
        this.context = context;
    }

    /** An activity stops. */
    public void b(Activity activity) {
        started.remove(activity);
    }

    /** Dispatches the queued hits: here they are handed to nobody and dropped. */
    public void d() {
        tracker.hits.clear();
    }
}
