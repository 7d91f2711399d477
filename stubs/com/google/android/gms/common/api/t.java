// Stand-in for Google Play services' result callback (outside code, not served in this form).
package com.google.android.gms.common.api;

public interface t {
    /** Receives the result of a call. */
    void a(s result);
}
