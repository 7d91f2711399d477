// Stand-in for Google Play services' loaded app state (outside code, not served in this form).
package com.google.android.gms.a;

public class i {
    private final int key;
    private final byte[] data;

    public i(int key, byte[] data) {
        this.key = key;
        this.data = data;
    }

    /** The state key. */
    public int a() {
        return key;
    }

    /** The data held under the key. */
    public byte[] c() {
        return data;
    }
}
