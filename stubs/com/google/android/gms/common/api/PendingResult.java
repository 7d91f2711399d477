// Stand-in for Google Play services' pending result (outside code, not served in this form): the
// result is already there and goes to the callback as soon as one is set.
package com.google.android.gms.common.api;

public class PendingResult {
    private final s result;

    public PendingResult(s result) {
        this.result = result;
    }

    /** Sets the callback, which receives the result at once. */
    public void a(t callback) {
        callback.a(result);
    }
}
