// Stand-in for the interstitial ad SDK (outside code, not served in this form): only the members the
// project calls. There is no ad network here, so no ad is ever cached or shown; the stand-in keeps the
// credentials, the listener, the activity's state, the placements asked for and the back
// presses.
package com.a.a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class b_2 {
    public static String appId;
    public static String signature;
    public static q listener;
    /** The activity's last lifecycle call: "create", "start", "resume", "pause", "stop" or "destroy". */
    public static String state;
    /** Placements asked to be cached, then shown, in order, as "cache:NAME" and "show:NAME". */
    public static final List<String> requests = new ArrayList<String>();
    /** Back presses handed to the SDK. */
    public static int backPresses;

    private b_2() {
    }

    /** Starts the SDK with the app's credentials. */
    public static void a(Activity activity, String id, String sig) {
        appId = id;
        signature = sig;
    }

    /** Sets the listener. */
    public static void a(q l) {
        listener = l;
    }

    /** Whether an ad is cached for the placement: never, with no network. */
    public static boolean a(String placement) {
        return false;
    }

    /** Caches an ad for the placement. */
    public static void b(String placement) {
        requests.add("cache:" + placement);
    }

    /** Shows the ad of the placement. */
    public static void c(String placement) {
        requests.add("show:" + placement);
    }

    /** Back was pressed; true when an ad on screen took it, which never happens here. */
    public static boolean b() {
        backPresses++;
        return false;
    }

    public static void a(Activity activity) {
        state = "create";
    }

    public static void g(Activity activity) {
        state = "start";
    }

    public static void d(Activity activity) {
        state = "resume";
    }

    public static void f(Activity activity) {
        state = "pause";
    }

    public static void b(Activity activity) {
        state = "stop";
    }

    public static void e(Activity activity) {
        state = "destroy";
    }
}
