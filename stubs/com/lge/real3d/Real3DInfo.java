// Stand-in for LG's Real3D display settings (a device add-on, not served).
package com.lge.real3d;

public class Real3DInfo {
    public final boolean enabled;
    public final int type;
    public final int order;

    public Real3DInfo(boolean enabled, int type, int order) {
        this.enabled = enabled;
        this.type = type;
        this.order = order;
    }
}
