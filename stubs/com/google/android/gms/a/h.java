// Stand-in for Google Play services' app-state conflict (outside code, not served in this form).
package com.google.android.gms.a;

public class h {
    private final int key;
    private final String version;
    private final byte[] local;
    private final byte[] server;

    public h(int key, String version, byte[] local, byte[] server) {
        this.key = key;
        this.version = version;
        this.local = local;
        this.server = server;
    }

    /** The state key. */
    public int a() {
        return key;
    }

    /** The version to resolve against. */
    public String b() {
        return version;
    }

    /** The data saved on this device. */
    public byte[] c() {
        return local;
    }

    /** The data held by the service. */
    public byte[] d() {
        return server;
    }
}
