// Stand-in for the games services helper's listener (outside code, not served in this form).
package com.google.b.a.a;

public interface c {
    /** Sign-in succeeded. */
    void onConnected();

    /** Sign-in did not happen. */
    void onIdle();
}
