// Stand-in for Google Play services' app-state result (outside code, not served in this form).
package com.google.android.gms.a;

import com.google.android.gms.common.api.s;

public class j implements s {
    private final i loaded;
    private final h conflict;

    public j(i loaded, h conflict) {
        this.loaded = loaded;
        this.conflict = conflict;
    }

    /** The loaded state, or null. */
    public i e() {
        return loaded;
    }

    /** The conflict to resolve, or null. */
    public h f() {
        return conflict;
    }
}
