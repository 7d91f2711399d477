/*
 * Runnable that shows a message through the client's helper, so showToast can post it to the UI
 * thread.
 */
package com.nornetor.android.games;

class ToastShower implements java.lang.Runnable {
    final GoogleGamesClient client;
    private final String message;

    ToastShower(GoogleGamesClient client, String message) {
        this.client = client;
        this.message = message;
    }

    @Override
    public void run() {
        client.apiClient.b(message).show();
    }
}
