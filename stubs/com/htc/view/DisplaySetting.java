// Stand-in for HTC's stereoscopic display SDK (a device add-on, not served): only the member the
// project calls. This machine has no stereo display, so the format is refused.
package com.htc.view;

import android.view.Surface;

public class DisplaySetting {
    /** Sets the stereo format of a surface; false, the display takes none. */
    public static boolean setStereoscopic3DFormat(Surface surface, int format) {
        return false;
    }
}
