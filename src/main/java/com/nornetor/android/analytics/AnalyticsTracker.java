/*
 * Relays session lifecycle steps and reported events to static calls on the imported n class. The
 * start and pause steps pass along the activity held since construction, and event and record
 * calls pass their arguments straight through.
 */
package com.nornetor.android.analytics;

import android.app.Activity;
import android.content.Context;

import com.nornetor.b.resource.ResourceBank;
import com.nornetor.session.AppSession;
import com.google.analytics.tracking.android.n;

public class AnalyticsTracker extends AppSession {
    private Activity activity;

    public AnalyticsTracker(ResourceBank resourceBank, Activity activity) {
        super(resourceBank);
        this.activity = activity;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same activity goes in twice, once as Activity and once cast to Context, so two
        // different overloads of a are reached.
        n.a().a(activity);
        n.a().a((Context)activity);
    }

    @Override
    public void onEvent(String key) {
        n.b().c(key);
    }

    @Override
    public void onRecord(String key, String operation, String label, int value) {
        // The int value is boxed as a Long for this call; for example 7 becomes 7L.
        n.b().a(key, operation, label, Long.valueOf(value));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The run count is reset before n is told about the pause.
        resetRunCount();
        n.a().b(activity);
    }

    @Override
    protected void recordStopTime() {
        super.recordStopTime();
    }

    @Override
    protected boolean shouldResetRunCount() {
        // Always answers true after making the call on n.
        n.a().d();
        return true;
    }

    @Override
    public boolean isTestMode() {
        return true;
    }
}
