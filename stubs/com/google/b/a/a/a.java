// Stand-in for the Google Play games services helper (outside code, not served in this form): only
// the members the project calls. Signing in needs no account or network here: it always succeeds,
// and the client keeps what the game sends in memory.
package com.google.b.a.a;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.common.api.e;

public class a {
    /** The services asked for. */
    public final int clients;
    /** The activity results handed in, as "requestCode/resultCode". */
    public final java.util.List<String> results = new java.util.ArrayList<String>();
    private final Activity activity;
    private final e client = new e();
    private c listener;
    private boolean signedOut;

    public a(Activity activity, int clients) {
        this.activity = activity;
        this.clients = clients;
    }

    /** A message for the player, to show. */
    public Toast b(String message) {
        return Toast.makeText(activity, message, Toast.LENGTH_LONG);
    }

    /** Whether the player is signed in. */
    public boolean c() {
        return client.connected;
    }

    /** The API client. */
    public e b() {
        return client;
    }

    /** Sets the listener told of sign-in. */
    public void a(c listener) {
        this.listener = listener;
    }

    /** Hands in an activity result. */
    public void a(int requestCode, int resultCode, Intent data) {
        results.add(requestCode + "/" + resultCode);
    }

    /** The activity stops: the client disconnects, the sign-in is kept. */
    public void a(Activity activity) {
        client.connected = false;
    }

    /** The activity starts: signs in again unless the player signed out. */
    public void d() {
        if (!signedOut)
            connect();
    }

    /** The player signs in. */
    public void f() {
        signedOut = false;
        connect();
    }

    /** The player signs out. */
    public void e() {
        signedOut = true;
        client.connected = false;
    }

    private void connect() {
        if (!client.connected) {
            client.connected = true;
            if (listener != null)
                listener.onConnected();
        }
    }
}
