package com.nornetor.android.games;

import android.content.Intent;

import com.nornetor.android.appcore.ActivityResultHandler;
import com.nornetor.android.appcore.BaseAppActivity;
import com.nornetor.b.cloud.CloudIds;
import com.nornetor.log.Log2;
import com.nornetor.level.TextRule;
import com.nornetor.engine.scene.BaseSceneNode;
import com.nornetor.tags.NameLookup;
import com.google.android.gms.a.h;
import com.google.android.gms.a.i;
import com.google.android.gms.a.j;
import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.s;
import com.google.android.gms.common.api.t;
import com.google.b.a.a.c;

/**
 * Every score, achievement, save and load call here is a no-op while the player is signed out.
 */
public class GoogleGamesClient extends BaseSceneNode implements ActivityResultHandler, t, c {
    private final int baseRequestCode;
    private final int uiRequestCode;
    private final BaseAppActivity host2;
    final com.google.b.a.a.a apiClient;
    private boolean hasAppId;

    public GoogleGamesClient(BaseAppActivity host, NameLookup lookup) {
        super(lookup);

        int scopes = 1;
        // onEnter and onExit both start their activities with 5001, the same value as
        // uiRequestCode.
        baseRequestCode = 5000;
        uiRequestCode = 5001;

        host2 = host;
        if (host2.getMetaDataString("com.google.android.gms.appstate.APP_ID") != null) {
            hasAppId = true;
            // also request app state when the app id meta-data is set
            scopes = 5;
        }

        apiClient = new com.google.b.a.a.a(host, scopes);
    }

    /**
     * Whether the player is signed in.
     * @return true if signed in
     */
    @Override
    public final boolean isActive() {
        return apiClient.c();
    }

    /**
     * Get the client held by the helper
     * @return the helper's API client
     */
    protected e getApiClient() {
        return apiClient.b();
    }

    /**
     * Returns the parsed index only if it lies in [0, bound read from the API client), else -1.
     * With a bound of 4, "3" gives 3 and "4" gives -1.
     */
    private int resolveIndex(String string) {
        int index = CloudIds.parseIntSafe(string);
        return index < 0 || index >= com.google.android.gms.a.c.b(getApiClient()) ? -1 : index;
    }

    /**
     * Maps a name through the host's string lookup.
     * @param name the incoming key value
     * @return the changed key value
     */
    @Override
    protected final String formatName(String name) {
        return host2.getStringResource(name);
    }

    /**
     * Maps a label through the host's string lookup.
     * @param label incoming string.
     * @return the changed string.
     */
    @Override
    protected final String formatLabel(String label) {
        return host2.getStringResource(label);
    }

    private void ensureSignedIn() {
        if (isActive()) {
        }
    }

    /**
     * Sets up the helper with this object as its listener.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        apiClient.a(this);
    }

    /**
     * Stores loaded data, or resolves a conflict with the data the store returns.
     * @param stateResult the loaded or conflicting state
     */
    public void onSnapshotResult(j stateResult) {
        i conflict = stateResult.e();
        if (conflict != null) {
            int oldCloudId = conflict.a();
            String result = CloudIds.intToString(oldCloudId);
            // Ids that CloudIds cannot map to a name are skipped without a warning.
            if (result != null) {
                byte[] loadedCloudData = conflict.c();
                getListener().store(result, loadedCloudData);
            }
        }
        else {
            h snapshot = stateResult.f();
            if (snapshot != null) {
                int cloudId = snapshot.a();
                String symbol = CloudIds.intToString(cloudId);
                if (symbol != null) {
                    byte[] localCloudData = snapshot.c();
                    byte[] deviceSavedGameData = snapshot.d();
                    byte[] bytes = getListener().encrypt(symbol, localCloudData, deviceSavedGameData);
                    if (bytes != null) {
                        String description = snapshot.b();
                        // The resolved bytes are sent under the same id and description, then
                        // stored locally, so both sides hold the same data.
                        com.google.android.gms.a.c.a(getApiClient(), cloudId, description, bytes);
                        getListener().store(symbol, bytes);
                    } else {
                        Log2.logMessage("GoogleAPIClientAndroid", "onResult",
                                "Resolved data is null!");
                    }
                }
            }
            else {
                Log2.logMessage("GoogleAPIClientAndroid", "onResult",
                        "Neither result nor conflict?!");
            }
        }
    }

    /**
     * Called when an asynchronous call responds.
     * @param result the object that was waiting
     */
    @Override
    public void a(s result) {
        // Every result this listens for is cast to j, so a result of another type throws
        // ClassCastException.
        onSnapshotResult((j) result);
    }

    /**
     * Submits a positive value to the achievement named by the rule's text.
     * @param textRule the rule whose text names the achievement.
     * @param value the value to be submitted.
     * @param errorReply the value that is returned.
     * @return errorReply, unchanged.
     */
    @Override
    public int adjust(TextRule textRule, int value, int errorReply) {
        if (isActive()) {
            String key = formatLabel(textRule.getText());
            // Only positive increments are sent. Zero, negative values and unmapped labels are
            // dropped, and errorReply is returned either way.
            if (key != null && value > 0) {
                com.google.android.gms.games.c.g.a(getApiClient(), key, value);
            }
        }
        return errorReply;
    }

    /**
     * Used specifically to submit a score to the game.
     * @param name the name of the entity.
     * @param value the value to remember.
     */
    @Override
    public void reportScore(String name, int value) {
        if (isActive()) {
            String key = formatName(name);
            if (key != null) {
                com.google.android.gms.games.c.h.a(getApiClient(), key, value);
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        apiClient.a(requestCode, resultCode, data);
        // Always reports the result as handled, whatever the request code.
        return true;
    }

    @Override
    public boolean save(String name, byte[] data) {
        // Cloud saves need a signed-in player and the app-state id from the meta-data; otherwise
        // false is returned and nothing is sent.
        if (isActive() && hasAppId) {
            int cloudId = resolveIndex(name);
            if (cloudId != -1) {
                com.google.android.gms.a.c.a(getApiClient(), cloudId, data);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean load(String name) {
        if (isActive() && hasAppId) {
            int cloudId = resolveIndex(name);
            if (cloudId != -1) {
                // The load result comes back through a(s), which passes it to onSnapshotResult.
                com.google.android.gms.a.c.a(getApiClient(), cloudId).a(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConnected() {
        if (hasAppId) {
            ensureSignedIn();
        }
    }

    @Override
    public void onIdle() {

    }

    /**
     * Shows the leaderboards, or a message when not signed in.
     */
    @Override
    public void onEnter() {
        super.onEnter();
        if (isActive()) {
            Intent intent = com.google.android.gms.games.c.h.a(getApiClient());
            host2.startActivityForResult(intent, 5001);
        } else {
            showToast("Leaderboards are not available when not signed-in.");
        }
    }

    /**
     * Shows the achievements, or a message when not signed in.
     */
    @Override
    public void onExit() {
        super.onExit();
        if (isActive()) {
            Intent intent = com.google.android.gms.games.c.g.a(getApiClient());
            host2.startActivityForResult(intent, 5001);
        } else {
            showToast("Achievements are not available when not signed-in.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        apiClient.d();
    }

    @Override
    public void onPause() {
        super.onPause();
        apiClient.a(host2);
    }

    @Override
    public void onStop() {
        super.onStop();
        apiClient.f();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        apiClient.e();
    }

    protected void showToast(String text) {
        // Toasts must be shown on the UI thread, so the call is posted there.
        final java.lang.Runnable runner = new ToastShower(this, text);
        host2.runOnUiThread(runner);
    }
}
