// Stand-in for Google Play services' app-state (cloud save) calls (outside code, not served in this
// form): only the members the project calls. The state is kept in the client, in memory; no network.
package com.google.android.gms.a;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.e;

public final class c {
    private c() {
    }

    /** The number of keys the service holds. */
    public static int b(e client) {
        return e.MAX_KEYS;
    }

    /** Resolves a conflict on a key with the given data. */
    public static void a(e client, int key, String version, byte[] data) {
        client.states.put(key, data);
    }

    /** Saves data under a key. */
    public static void a(e client, int key, byte[] data) {
        client.states.put(key, data);
    }

    /** Loads a key: the result holds the data saved under it, or null when there is none. */
    public static PendingResult a(e client, int key) {
        return new PendingResult(new j(new i(key, client.states.get(key)), null));
    }
}
