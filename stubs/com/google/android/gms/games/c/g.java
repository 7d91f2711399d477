// Stand-in for Google Play games services' achievement calls (outside code, not served in this form):
// only the members the project calls. Steps are kept in the client, in memory; no network.
package com.google.android.gms.games.c;

import android.content.Intent;

import com.google.android.gms.common.api.e;

public final class g {
    private g() {
    }

    /** Adds steps to an achievement. */
    public static void a(e client, String id, int steps) {
        Integer old = client.achievements.get(id);
        client.achievements.put(id, (old == null ? 0 : old) + steps);
    }

    /** The intent that shows the achievements. */
    public static Intent a(e client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
