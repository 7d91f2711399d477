// Stand-in for Google Play services' API client (outside code, not served in this form): only what
// the project uses. It holds, in memory and with no network, what the game sends to the games
// services: scores, achievement steps and cloud-saved app state.
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.Map;

public class e {
    /** Number of app-state keys the service holds. */
    public static final int MAX_KEYS = 4;

    public boolean connected;
    /** Best score by leaderboard id. */
    public final Map<String, Long> scores = new HashMap<String, Long>();
    /** Steps reached by achievement id. */
    public final Map<String, Integer> achievements = new HashMap<String, Integer>();
    /** Saved app state by key. */
    public final Map<Integer, byte[]> states = new HashMap<Integer, byte[]>();
}
