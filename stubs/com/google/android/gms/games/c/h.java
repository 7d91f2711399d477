// Stand-in for Google Play games services' leaderboard calls (outside code, not served in this form):
// only the members the project calls. The best score of each board is kept in the client, in memory;
// no network.
package com.google.android.gms.games.c;

import android.content.Intent;

import com.google.android.gms.common.api.e;

public final class h {
    private h() {
    }

    /** Submits a score; the board keeps the best one. */
    public static void a(e client, String id, long score) {
        Long old = client.scores.get(id);
        if (old == null || score > old)
            client.scores.put(id, score);
    }

    /** The intent that shows the leaderboards. */
    public static Intent a(e client) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }
}
